/*
 * Resolves the user's stored theme choice (UNIVERSITY, PUTME or JAMB) into a style, a primary
 * color, a course-list screen or a drawable resource id. Each session-based lookup first refreshes
 * THEME from the SessionManager saved by setThemeToActivity, falling back to UNIVERSITY when no
 * value is stored or the read fails. Drawable lookups open the theme_drawables typed array into a
 * static field, let chooseIcon write the chosen id into another static field, recycle the array
 * and return that id. All state is static and shared by every caller.
 */
package com.caltalin.u_learn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.view.CourseList;
import com.caltalin.u_learn.view.JambCourseList;
import com.caltalin.u_learn.view.P_umeCourseActivity;

public class ThemeUtils {
    /**
     * Set only by setThemeToActivity; until then provideSessionTheme's read throws and is caught,
     * so lookups resolve to UNIVERSITY.
     */
    private static SessionManager session;
    private static int themeId;
    /**
     * Overwritten on each session-based lookup; a stored value matching no constant falls to each
     * switch's default branch.
     */
    public static String THEME;
    private static int themeColor;
    private static Drawable buttonResource;
    private static Drawable toolsIcon;

    /**
     * Written by chooseIcon and read back by the two drawable lookups right after it returns.
     */
    private static int requiredThemeDrawable;
    private static TypedArray themeDrawable = null;

    public static final String UNIVERSITY = "UNIVERSITY";
    public static final String PUTME = "PUTME";
    public static final String JAMB = "JAMB";

    /**
     * Keys for chooseIcon; each selects a fixed position among the eleven per-theme slots in
     * theme_drawables.
     */
    public static final String STUDY_MODE = "studyMode";
    public static final String CLASS_MODE = "classMode";
    public static final String EXAM_MODE = "examMode";
    public static final String RADIO_BUTTON = "radioButton";
    public static final String BUTTON_STATE = "buttonState";
    public static final String UNLOCK_EXP = "unlockExp";
    public static final String START_BUTTON = "startButton";
    public static final String CUSTOM_THUMB = "customThumb";
    public static final String ULEARN_BLACK = "ulearnBlack";
    public static final String MENU_BUTTON = "menuButton";
    public static final String PROFILE_VIEW = "profileView";

    /**
     * Binds the session to the application context rather than the activity, then applies the
     * resolved style, which must happen before the activity inflates its views.
     */
    public static void setThemeToActivity(Activity activity) {
        session = new SessionManager(activity.getApplicationContext());
        activity.setTheme(getTheme());
    }

    /**
     * Unrecognised themes get ColorPrimary, the same as UNIVERSITY.
     */
    public static int getColorPrimaryByTheme(Context ctx) {
        provideSessionTheme();
        switch (THEME) {
            case UNIVERSITY:
                themeColor = ctx.getResources().getColor(R.color.ColorPrimary);
                break;
            case PUTME:
                themeColor = ctx.getResources().getColor(R.color.ColorPrimary2);
                break;
            case JAMB:
                themeColor = ctx.getResources().getColor(R.color.ColorPrimary3);
                break;
            default:
                themeColor = ctx.getResources().getColor(R.color.ColorPrimary);
                break;
        }
        return themeColor;
    }

    /**
     * Opens the course-list screen for the current theme; unrecognised themes go to CourseList
     * like UNIVERSITY.
     */
    public static void getCoursesByTheme(Context context) {
        provideSessionTheme();
        Intent intent = null;

        switch (THEME) {
            case UNIVERSITY:
                intent = new Intent(context, CourseList.class);
                break;
            case PUTME:
                intent = new Intent(context, P_umeCourseActivity.class);
                break;
            case JAMB:
                intent = new Intent(context, JambCourseList.class);
                break;
            default:
                intent = new Intent(context, CourseList.class);
                break;
        }
        context.startActivity(intent);
    }

    /**
     * Uses the given theme instead of the session's, so callers can fetch another theme's variant
     * of an item.
     */
    public static int obtainUnThemedDrawable(Context ctx, String drawableString, String theme) {
        themeDrawable = ctx.getResources().obtainTypedArray(R.array.theme_drawables);

        switch (theme) {
            case UNIVERSITY:
                // theme_drawables holds three entries per item in UNIVERSITY, PUTME, JAMB order,
                // so item k sits at 3k plus 0, 1 or 2.
                int[] indicesUniversity = new int[]{0, 3, 6, 9, 12, 15, 18, 21, 24,  27, 30};
                chooseIcon(drawableString, indicesUniversity);
                break;
            case PUTME:
                int[] indicesPutme = new int[]{1, 4, 7, 10, 13, 16, 19, 22, 25, 28, 31};
                chooseIcon(drawableString, indicesPutme);
                break;
            case JAMB:
                int[] indicesJamb = new int[]{2, 5, 8, 11, 14, 17, 20, 23, 26, 29, 32};
                chooseIcon(drawableString, indicesJamb);
                break;
            default:
                int[] indicesDefault = new int[]{0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30};
                chooseIcon(drawableString, indicesDefault);
                break;
        }
        // Recycled only after chooseIcon has copied the id out of the array.
        themeDrawable.recycle();
        return requiredThemeDrawable;
    }

    /**
     * Drawable id for the named item in the session's theme; for example PUTME with UNLOCK_EXP
     * reads indices[3] = 10 = 3*3+1.
     */
    public static int obtainThemeDrawable(Context ctx, String drawableString) {


        provideSessionTheme();
        themeDrawable = ctx.getResources().obtainTypedArray(R.array.theme_drawables);

        switch (THEME) {
            case UNIVERSITY:
                int[] indicesUniversity = new int[]{0, 3, 6, 9, 12, 15, 18, 21, 24,  27, 30};
                chooseIcon(drawableString, indicesUniversity);
                break;
            case PUTME:
                int[] indicesPutme = new int[]{1, 4, 7, 10, 13, 16, 19, 22, 25, 28, 31};
                chooseIcon(drawableString, indicesPutme);
                break;
            case JAMB:
                int[] indicesJamb = new int[]{2, 5, 8, 11, 14, 17, 20, 23, 26, 29, 32};
                chooseIcon(drawableString, indicesJamb);
                break;
            default:
                int[] indicesDefault = new int[]{0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30};
                chooseIcon(drawableString, indicesDefault);
                break;
        }
        themeDrawable.recycle();
        return requiredThemeDrawable;
    }

    /**
     * Reads from whatever themeDrawable is currently open, so the caller must obtain it first and
     * recycle it afterwards; getResourceId yields -1 when the entry is not a resource.
     */
    private static void chooseIcon(String drawableString, int[] indices) {
        switch (drawableString) {
            case CLASS_MODE:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[0], -1);
                break;
            case EXAM_MODE:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[1], -1);
                break;
            case STUDY_MODE:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[2], -1);
                break;
            case UNLOCK_EXP:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[3], -1);
                break;
            case BUTTON_STATE:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[4], -1);
                break;
            case CUSTOM_THUMB:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[5], -1);
                break;
            case START_BUTTON:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[6], -1);
                break;
            case ULEARN_BLACK:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[7], -1);
                break;
            case PROFILE_VIEW:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[8], -1);
                break;
            case MENU_BUTTON:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[9], -1);
                break;
            case RADIO_BUTTON:
                requiredThemeDrawable = themeDrawable.getResourceId(indices[10], -1);
                break;
            default:
                // An unknown key reads entry 0, the UNIVERSITY CLASS_MODE slot, whatever the
                // theme.
                requiredThemeDrawable = themeDrawable.getResourceId(0, -1);
        }
    }

        /**
         * Unrecognised themes get MyMaterialTheme, the same as UNIVERSITY.
         */
        private static int getTheme () {
            provideSessionTheme();
            switch (THEME) {
                case UNIVERSITY:
                    themeId = R.style.MyMaterialTheme;
                    break;
                case PUTME:
                    themeId = R.style.MyMaterialTheme2;
                    break;
                case JAMB:
                    themeId = R.style.MyMaterialTheme3;
                    break;
                default:
                    themeId = R.style.MyMaterialTheme;
                    break;
            }
            return themeId;
        }

        private static void provideSessionTheme () {
            String currentTheme = null;
            // Any exception, such as a null session or a null map, is swallowed and treated as no
            // stored theme.
            try {
                currentTheme = session.getCurrentTheme().get("currentTheme");
            } catch (Exception ex) {

            }

            // A non-null value is kept as is, even if it matches no constant.
            if (currentTheme == null) {
                THEME = ThemeUtils.UNIVERSITY;
            } else {
                THEME = currentTheme;
            }
        }
    }
