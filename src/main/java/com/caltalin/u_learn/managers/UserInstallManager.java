/*
 * Keeps per-install boolean flags in a private SharedPreferences file. These cover first-use
 * markers for screens, rating and like prompts, first rewards and a premium-error check. The
 * constructor opens the file and one editor that every mutator reuses, and each mutator puts one
 * flag and commits at once. createSingleInstallSession writes the whole default set while the
 * first-entry flag reads true. Each is* getter reads its flag with that same default, so answers
 * match before and after that write, and every change* method moves its flag one way only, with no
 * method here moving it back.
 */
package com.caltalin.u_learn.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInstallManager {

    //Identifiers
    private static final String INSTALL_PREF_NAME = "ulearnuserinstallprefs";
    /**
     * Each string is the stored key, so changing one makes values saved under the old string read
     * as their defaults.
     */
    private static final String IS_FIRST_ENTRY = "IsFirstEntry";
    private static final String IS_FIRST_USE_CLASS_RESULT = "IsFirstUseClassResult";
    private static final String IS_FIRST_USE_EXAM_RESULT = "IsFirstUseExamResult";
    private static final String IS_FIRST_USE_CORR = "IsFirstUseCorr";
    private static final String IS_FIRST_USE_EXAM = "IsFirstUseExam";
    private static final String IS_FIRST_USE_STUDY = "IsFirstUseStudy";
    private static final String IS_STAR_RATING_OPEN = "IsStarRatingOpen";
    private static final String IS_FACEBOOK_LIKE_OPEN = "IsFacebookLikeOpen2";
    private static final String IS_STAR_RATED = "IsStarRated";
    private static final String IS_FACEBOOK_LIKED = "IsFacebookLiked";
    private static final String IS_FIRST_CLASS_REWARD = "IsFirstClassReward";
    private static final String IS_FIRST_EXAM_REWARD = "IsFirstExamReward";
    private static final String IS_FIRST_EXPLANATIONS_EXPOSE = "IsFirstExpExpose";
    private static final String IS_PREMIUM_ERROR_CHECKED = "IsPremiumErrorChecked";

    // for install session
    SharedPreferences insPrefs;
    /**
     * One editor is held for the object's whole life, and every mutator puts through it and then
     * commits.
     */
    SharedPreferences.Editor editor;
    Context _context;

    //preference modes
    int PRIVATE_MODE = 0;

    /*
    In the class constructor, we simply create a freshSharedPreference object and its corresponding
    edit. It is important to store a reference to the current applications' context. The view modes
    are explicitly set as well
    */
    public UserInstallManager(Context context){
        this._context = context; //make reference to current app's context

        this.insPrefs = _context.getSharedPreferences(INSTALL_PREF_NAME, PRIVATE_MODE); //private access mode
        this.editor = insPrefs.edit(); //opens current instance of preference for editing
        // This commits an editor with no pending changes, so the file is not altered here.
        this.editor.commit(); //updates/saves current instance of editor
    }

    //end of constructor

    public void createSingleInstallSession(String userid){

        // An absent first-entry key reads as true, so this branch runs on a fresh install and
        // again on every call until changeEntryUsage stores false; a flag cleared before that,
        // such as study use, is set back to true by a later call.
        if(insPrefs.getBoolean(IS_FIRST_ENTRY, true)){

            //set the first-install defaults
            editor.putBoolean(IS_FIRST_ENTRY, true);
            editor.putBoolean(IS_FIRST_USE_CLASS_RESULT, true);
            editor.putBoolean(IS_FIRST_USE_EXAM_RESULT, true);
            editor.putBoolean(IS_FIRST_USE_CORR, true);
            editor.putBoolean(IS_FIRST_USE_EXAM, true);
            editor.putBoolean(IS_FIRST_USE_STUDY, true);
            editor.putBoolean(IS_STAR_RATING_OPEN, true);
            editor.putBoolean(IS_FACEBOOK_LIKE_OPEN, true);
            // Rated, liked and premium-error flags start false, unlike the first-use flags, and
            // their getters default to false too.
            editor.putBoolean(IS_STAR_RATED, false);
            editor.putBoolean(IS_FACEBOOK_LIKED, false);
            editor.putBoolean(IS_FIRST_CLASS_REWARD, true);
            editor.putBoolean(IS_FIRST_EXAM_REWARD, true);
            editor.putBoolean(IS_FIRST_EXPLANATIONS_EXPOSE, true);
            editor.putBoolean(IS_PREMIUM_ERROR_CHECKED, false);
        }

        // This runs even when the branch is skipped, and then it writes nothing, since each other
        // method here commits its own put.
        editor.commit();
    }

    /**
     * Once this stores false, createSingleInstallSession stops rewriting defaults, so call it only
     * after the defaults are in place.
     */
    public void changeEntryUsage(){
        editor.putBoolean(IS_FIRST_ENTRY, false);
        editor.commit();
    }

    public void changeClassResultUsage(){
        editor.putBoolean(IS_FIRST_USE_CLASS_RESULT, false);
        editor.commit();
    }

    public void changeExamResultUsage(){
        editor.putBoolean(IS_FIRST_USE_EXAM_RESULT, false);
        editor.commit();
    }

    public void changeCorrUsage(){
        editor.putBoolean(IS_FIRST_USE_CORR, false);
        editor.commit();
    }

    public void changeExamUsage(){
        editor.putBoolean(IS_FIRST_USE_EXAM, false);
        editor.commit();
    }

    public void changeStudyUsage(){
        editor.putBoolean(IS_FIRST_USE_STUDY, false);
        editor.commit();
    }

    public void changeFaceBookLikeOpen(){
        editor.putBoolean(IS_FACEBOOK_LIKE_OPEN, false);
        editor.commit();
    }

    public void changeStarRatingOpen(){
        editor.putBoolean(IS_STAR_RATING_OPEN, false);
        editor.commit();
    }

    /**
     * This records the like itself as true, which is separate from changeFaceBookLikeOpen closing
     * the prompt, so a caller needing both must call both.
     */
    public void changeFaceBookLikedStatus(){
        editor.putBoolean(IS_FACEBOOK_LIKED, true);
        editor.commit();
    }

    public void changeStarRatedStatus(){
        editor.putBoolean(IS_STAR_RATED, true);
        editor.commit();
    }

    public void changeClassRewardAvailability(){
        editor.putBoolean(IS_FIRST_CLASS_REWARD, false);
        editor.commit();
    }

    public void changeExamRewardAvailability(){
        editor.putBoolean(IS_FIRST_EXAM_REWARD, false);
        editor.commit();
    }

    public void changeExplanationsExposeStatus(){
        editor.putBoolean(IS_FIRST_EXPLANATIONS_EXPOSE, false);
        editor.commit();
    }

    public void checkedPemiumError(){
        editor.putBoolean(IS_PREMIUM_ERROR_CHECKED, true);
        editor.commit();
    }

    /**
     * An absent key reads as true, the value createSingleInstallSession stores, so the answer is
     * the same whether or not that method ran.
     */
    public boolean isFirstEntry(){
        return insPrefs.getBoolean(IS_FIRST_ENTRY, true);
    }

    public boolean isFirstUseClassRes(){
        return insPrefs.getBoolean(IS_FIRST_USE_CLASS_RESULT, true);
    }

    public boolean isFirstUseExamRes(){
        return insPrefs.getBoolean(IS_FIRST_USE_EXAM_RESULT, true);
    }

    public boolean isFirstUseCorr(){
        return insPrefs.getBoolean(IS_FIRST_USE_CORR, true);
    }

    public boolean isFirstUseExam(){
        return insPrefs.getBoolean(IS_FIRST_USE_EXAM, true);
    }

    public boolean isFirstUseStudy(){
        return insPrefs.getBoolean(IS_FIRST_USE_STUDY, true);
    }

    public boolean isOpenStarRating(){
        return insPrefs.getBoolean(IS_STAR_RATING_OPEN, true);
    }

    public boolean isFacebookLikeOpen(){
        return insPrefs.getBoolean(IS_FACEBOOK_LIKE_OPEN, true);
    }

    /**
     * This defaults to false, as do isFacebookLiked and isPremiumErrorChecked, while the other
     * getters here default to true.
     */
    public boolean isStarRated(){
        return insPrefs.getBoolean(IS_STAR_RATED, false);
    }

    public boolean isFacebookLiked(){
        return insPrefs.getBoolean(IS_FACEBOOK_LIKED, false);
    }

    public boolean isFirstClassReward(){
        return insPrefs.getBoolean(IS_FIRST_CLASS_REWARD, true);
    }

    public boolean isFirstExamReward(){
        return insPrefs.getBoolean(IS_FIRST_EXAM_REWARD, true);
    }

    public boolean isFirstExplanationsExpose(){
        return insPrefs.getBoolean(IS_FIRST_EXPLANATIONS_EXPOSE, true);
    }

    public boolean isPremiumErrorChecked(){
        return insPrefs.getBoolean(IS_PREMIUM_ERROR_CHECKED, false);
    }
}
