/*
 * Edits one multiple-choice question: the question text, four options, the correct letter, an
 * optional explanation and optional images for the question and the explanation. onCreateView
 * fills the views from the CustomQuestionItem passed in the arguments and wires the buttons.
 * Camera and gallery buttons first check permissions through EasyPermissions, then launch an
 * activity whose result reaches onActivityResult, which decodes a scaled preview and records the
 * new image in tempImageStatus. On submit, getDataFromViews reads the views and merges the image
 * status, then exportQuestionToActivity writes everything into the same item and passes it to the
 * host activity through QuestionEditListener. Image presence is coded as 0 for none, 1 for
 * question, 2 for explanation and 3 for both, so the codes can be added and subtracted.
 */
package com.caltalin.u_learn.view.custom;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.model.CustomQuestionItem;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The host activity must implement QuestionEditListener, because onAttach casts it and throws
 * otherwise; it also receives the permission callbacks that EasyPermissions routes back through
 * this fragment.
 */
public class CustomQuestionEditFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Request codes for startActivityForResult; onActivityResult checks them to tell camera from
     * gallery, and question image from explanation image.
     */
    static final int REQUEST_QUESTION_IMAGE_CAPTURE = 1;
    static final int REQUEST_EXPLANATION_IMAGE_CAPTURE = 2;
    static final int REQUEST_QUESTION_IMAGE_GALLERY = 3;
    static final int REQUEST_EXPLANATION_IMAGE_GALLERY = 4;

    /**
     * Presence codes that combine by addition: 1 plus 2 gives 3, and removing 1 from 3 leaves 2;
     * 0, which has no constant, means no image.
     */
    static final int QUESTION_IMAGE_PRESENCE = 1;
    static final int EXPLANATION_IMAGE_PRESENCE = 2;
    static final int QUESTION_EXPLANATION_IMAGE_PRESENCE = 3;

    /**
     * Permission request codes kept apart from the activity request codes above;
     * onPermissionsGranted switches on them to retry the action that asked for permission.
     */
    static final int REQUEST_PERMISSION_CAMERA_QUE = 1001;
    static final int REQUEST_PERMISSION_CAMERA_EXP = 1002;
    static final int REQUEST_PERMISSION_GALLERY_QUE = 1003;
    static final int REQUEST_PERMISSION_GALLERY_EXP = 1004;

    /**
     * Assigned again in onCreate and onCreateView, after the fragment has an activity, and used
     * from then on for toasts, the package manager and the content resolver.
     */
    private Context mContext = getActivity();

    /**
     * The item read from the arguments; exportQuestionToActivity changes this same object and
     * hands it to the listener instead of building a new one.
     */
    private CustomQuestionItem cqi;

    private TextView questionNoTextView;

    private EditText questionEditText;
    private EditText aOptionEditText;
    private EditText bOptionEditText;
    private EditText cOptionEditText;
    private EditText dOptionEditText;
    private EditText expEditText;

    private RadioGroup optionRadioGroup;
    private RadioButton radioA;
    private RadioButton radioB;
    private RadioButton radioC;
    private RadioButton radioD;

    private TextView queImageNameTextView;

    private TextView expTextView;
    private LinearLayout expView;

    private TextView htmlHelpTexView;

    private Button submitButton;
    private Button loadQueButton;
    private Button loadExpButton;
    private Button takeQueButton;
    private Button takeExpButton;
    private Button delQueImgBtn;
    private Button delExpImgBtn;

    private ImageView queImageView;
    private ImageView expImageView;

    private TextView expImageNameTextView;

    private int questionNo;
    /**
     * From the "expStatus" argument; when false the whole explanation section is hidden.
     */
    private boolean isExpPresent;

    /**
     * Shared flag set by dispatchTakePictureIntent and LoadImageTask; createImageFile reads it to
     * decide which photo path gets the new file.
     */
    boolean isQuestionImage;

    private String question;
    private String aOption;
    private String bOption;
    private String cOption;
    private String dOption;
    /**
     * Starts as "a" so an answer exists before any radio button changes; the radio listener and
     * getDataFromViews both overwrite it.
     */
    private String answer = "a";
    private String explanation;

    /**
     * JPEG or other bytes stored in the item; filled from cqi on load and replaced from the small
     * bitmaps on submit when a new image was taken.
     */
    private byte[] questionImage;
    private byte[] explanationImage;

    /**
     * Scaled previews shown in the image views; these, not the full-size files, are converted to
     * bytes on submit.
     */
    Bitmap queImageBitmapSmall;
    Bitmap expImageBitmapSmall;

    /**
     * Full-size decodes kept by setPic only.
     */
    Bitmap expImageBitmapBig;
    Bitmap queImageBitmapBig;

    /**
     * Set by setPic to record whether it had to shrink the image, and carried across recreation in
     * the saved state.
     */
    private boolean isBmpResized;

    //img status maintains status of images presence
    private int imageStatus;
    // tempImageStatus is used to store the status in which images were captured. Enabling cancel with changes
    private int tempImageStatus;

    /**
     * Absolute paths of the most recent camera file or picked gallery image; saved in
     * onSaveInstanceState so the preview can be decoded again after recreation.
     */
    private String mCurrentQuePhotoPath;
    private String mCurrentExpPhotoPath;

    /**
     * Extras of the hosting activity's launch intent, read once in onCreate.
     */
    Bundle extras;

    /**
     * The host activity cast in onAttach; receives the edited item on submit.
     */
    private QuestionEditListener mListener = null;

    /**
     * Progress dialog owned by LoadImageTask, shown before decoding and cancelled after.
     */
    ProgressDialog pd;

    /**
     * Callback the host implements to receive the item after the user submits.
     */
    public interface QuestionEditListener{
        public void OnQuestionEdited(CustomQuestionItem cqi);
    }

    /**
     * Runs before onCreateView, so mContext holds the activity from here on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        extras = getActivity().getIntent().getExtras();
    }

    /**
     * Uses the Activity overload of onAttach; a host that does not implement the listener fails at
     * attach time with a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity ctx){
        super.onAttach(ctx);
        try{
            mListener = (QuestionEditListener) ctx;
        }
        catch (ClassCastException e){
            throw  new ClassCastException(ctx.toString() + " must implement OnQuestionEditedListener");
        }
    }

    /**
     * Runs after onCreateView, so the image views already exist; on recreation it decodes again
     * the images captured during this edit, which are not yet in cqi.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Only on recreation; on first creation tempImageStatus stays 0 and the previews come from
        // the item in onCreateView.
        if(savedInstanceState != null){
            tempImageStatus = savedInstanceState.getInt("tempImageStatus");
            targetDimension = savedInstanceState.getInt("targetDimension");
            isBmpResized = savedInstanceState.getBoolean("isBmpResized");
            mCurrentQuePhotoPath = savedInstanceState.getString("mCurrentQuePhotoPath");
            mCurrentExpPhotoPath = savedInstanceState.getString("mCurrentExpPhotoPath");

            // Status 1 or 3 means a new question image was captured, so its file is decoded again
            // from the saved path.
            if(tempImageStatus == QUESTION_IMAGE_PRESENCE || tempImageStatus == QUESTION_EXPLANATION_IMAGE_PRESENCE) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // First pass reads only the dimensions, without allocating pixels, so the sample
                // size can be chosen.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mCurrentQuePhotoPath, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                int targetW = targetDimension;
                int targetH = targetDimension;

                // With the saved target of 200, a 4000x3000 photo gives min(20, 15) = 15; the
                // decoder rounds this down to 8 and yields 500x375.
                int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;

                queImageBitmapSmall = BitmapFactory.decodeFile(mCurrentQuePhotoPath, bmOptions);

                if(queImageBitmapSmall != null) Log.e("resume count", "" + queImageBitmapSmall.getByteCount());

                // Replaces the preview that onCreateView just loaded from cqi with the image
                // captured before recreation.
                queImageView.setImageBitmap(queImageBitmapSmall);
            }

            // Status 2 or 3 means a new explanation image; same two-pass decode as for the
            // question image.
            if(tempImageStatus == EXPLANATION_IMAGE_PRESENCE || tempImageStatus == QUESTION_EXPLANATION_IMAGE_PRESENCE) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mCurrentExpPhotoPath, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                int targetW = targetDimension;
                int targetH = targetDimension;

                int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;

                expImageBitmapSmall = BitmapFactory.decodeFile(mCurrentExpPhotoPath, bmOptions);

                if(expImageBitmapSmall != null) Log.e("resume count", "" + expImageBitmapSmall.getByteCount());

                expImageView.setImageBitmap(expImageBitmapSmall);
            }
        }

    }

    /**
     * Binds every view, fills it from the arguments and attaches all listeners; the view it
     * returns is the one onActivityCreated later updates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_custom_question_edit, container, false);

        questionEditText = view.findViewById(R.id.questionEditText);
        aOptionEditText = view.findViewById(R.id.aOptionEditText);
        bOptionEditText = view.findViewById(R.id.bOptionEditText);
        cOptionEditText = view.findViewById(R.id.cOptionEditText);
        dOptionEditText = view.findViewById(R.id.dOptionEditText);
        expEditText = view.findViewById(R.id.expEditText);

        submitButton = view.findViewById(R.id.submitButton);
        takeQueButton = view.findViewById(R.id.takeQuePhotoButton);
        loadQueButton = view.findViewById(R.id.loadQueImageButton);
        takeExpButton = view.findViewById(R.id.takeExpPhotoButton);
        loadExpButton = view.findViewById(R.id.loadExpImageButton);

        optionRadioGroup = view.findViewById(R.id.optionRadioGroup);
        radioA = view.findViewById(R.id.radioA);
        radioB = view.findViewById(R.id.radioB);
        radioC = view.findViewById(R.id.radioC);
        radioD = view.findViewById(R.id.radioD);

        expTextView = view.findViewById(R.id.expTextView);

        questionNoTextView = view.findViewById(R.id.questionNoTextView);
        queImageNameTextView = view.findViewById(R.id.queImageNameTextView);

        htmlHelpTexView = view.findViewById(R.id.htmlLinkText);

        queImageView = view.findViewById(R.id.queImageView);

        expView = view.findViewById(R.id.explanationView);
        expImageNameTextView = view.findViewById(R.id.expImageNameTextView);
        expImageView = view.findViewById(R.id.expImageView);

        delQueImgBtn = view.findViewById(R.id.delQueImgBtn);
        delExpImgBtn = view.findViewById(R.id.delExpImgBtn);

        //setting button backgrounds
        submitButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "buttonState"));
        // All five buttons take the same theme drawable resolved by ThemeUtils.
        takeQueButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "buttonState"));
        loadQueButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "buttonState"));
        takeExpButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "buttonState"));
        loadExpButton.setBackgroundResource(ThemeUtils.obtainThemeDrawable(getActivity(), "buttonState"));

        mContext = getActivity();

        // Without arguments the form stays empty and cqi stays null.
        if(getArguments()!=null){
            cqi = (CustomQuestionItem) getArguments().getSerializable("questionItem");
            isExpPresent = getArguments().getBoolean("expStatus",false);
            // Missing arguments default to hidden explanation and question number 1.
            questionNo = getArguments().getInt("questionNo",1);

            questionNoTextView.setText("Question " + questionNo);

            questionEditText.setText(cqi.getQuestion());

            Log.e(null, "q: " + cqi.getQuestion());
            Log.e(null, "q: " + cqi.getAnswer());

            aOptionEditText.setText(cqi.getAOption());
            bOptionEditText.setText(cqi.getBOption());
            cOptionEditText.setText(cqi.getCOption());
            dOptionEditText.setText(cqi.getDOption());

            expEditText.setText(cqi.getExplanation());

            // Checks the radio button that matches the stored letter; any other value, including
            // an empty one, falls back to option A.
            switch(cqi.getAnswer()){
                case "a" : radioA.setChecked(true);
                break;
                case "b" : radioB.setChecked(true);
                break;
                case "c" : radioC.setChecked(true);
                break;
                case "d" : radioD.setChecked(true);
                break;
                default : radioA.setChecked(true);
                break;
            }

            // The stored presence code of the item; tempImageStatus is untouched here and only
            // counts images added during this edit.
            imageStatus = cqi.getImgPresence();

            // Codes 1 and 3 include the question image, so its stored bytes are turned back into a
            // bitmap for the preview.
            if(imageStatus == QUESTION_IMAGE_PRESENCE || imageStatus == QUESTION_EXPLANATION_IMAGE_PRESENCE) {
                questionImage = cqi.getQuestionImage();
                queImageBitmapSmall = BaseUtils.convertByteArrayToBitmap(questionImage);
                queImageView.setImageBitmap(queImageBitmapSmall);
            }
            // Codes 2 and 3 include the explanation image.
            if(imageStatus == EXPLANATION_IMAGE_PRESENCE || imageStatus == QUESTION_EXPLANATION_IMAGE_PRESENCE) {
                explanationImage = cqi.getExplanationImage();
                expImageBitmapSmall = BaseUtils.convertByteArrayToBitmap(explanationImage);
                expImageView.setImageBitmap(expImageBitmapSmall);
            }

            // Hiding the section leaves its fields in place, so any stored explanation text is
            // still read and written back on submit.
            if(!isExpPresent){
                expView.setVisibility(View.GONE);
            }
        }

        // Lets links in the HTML help text respond to taps.
        htmlHelpTexView.setMovementMethod(LinkMovementMethod.getInstance());

        // Keeps answer in step with the checked radio button; an unknown id maps to "a".
        optionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.radioA : answer="a";
                        break;
                    case R.id.radioB : answer="b";
                        break;
                    case R.id.radioC : answer="c";
                        break;
                    case R.id.radioD : answer="d";
                        break;
                    default : answer="a";
                }
            }
        });

        // getDataFromViews has to run first, because exportQuestionToActivity only copies the
        // fields it fills.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getDataFromViews();

                exportQuestionToActivity();
            }
        });

        takeQueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking a photo needs both camera and storage read access; if either is missing,
                // both are requested together.
                if(EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)){
                    dispatchTakePictureIntent(true);
                }
                else {
                    // The result reaches onPermissionsGranted with REQUEST_PERMISSION_CAMERA_QUE,
                    // which starts the capture again.
                    EasyPermissions.requestPermissions(CustomQuestionEditFragment.this,"This app needs to use your camera and access to storage to take pictures for this.",
                            CustomQuestionEditFragment.REQUEST_PERMISSION_CAMERA_QUE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        });

        takeExpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the question camera button, but for the explanation image and its own
                // request code.
                if(EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)){
                    dispatchTakePictureIntent(false);
                }
                else {
                    EasyPermissions.requestPermissions(CustomQuestionEditFragment.this,"This app needs to use your camera and access to storage to take pictures for this.",
                            CustomQuestionEditFragment.REQUEST_PERMISSION_CAMERA_EXP,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        });

        loadQueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking from the gallery needs only storage read access.
                if(EasyPermissions.hasPermissions(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)){
                    dispatchLoadImageIntent(true);
                }
                else {
                    EasyPermissions.requestPermissions(CustomQuestionEditFragment.this,
                            "This app needs to access your images for this",
                            CustomQuestionEditFragment.REQUEST_PERMISSION_GALLERY_QUE,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        });
        loadExpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the question gallery button, but routed to the explanation image.
                if(EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)){
                    dispatchLoadImageIntent(false);
                }
                else {
                    EasyPermissions.requestPermissions(CustomQuestionEditFragment.this,
                            "This app needs to access your images for this.",
                            CustomQuestionEditFragment.REQUEST_PERMISSION_GALLERY_EXP,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        });
        // Removes the question image from both the new and the stored status, but only in this
        // fragment; the toast warns that nothing changes until submit.
        delQueImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast checks the combined status of both images, so it says there is
                // something to delete even when only the explanation image exists.
                if(tempImageStatus == 0 && imageStatus == 0){
                    Toast.makeText(mContext, "There's nothing to delete", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(mContext, "Submit Changes to confirm delete", Toast.LENGTH_SHORT).show();
                }
                // Removes the question code: 3 becomes 2, 1 becomes 0, and 2 stays 2.
                if(tempImageStatus == QUESTION_IMAGE_PRESENCE || tempImageStatus == QUESTION_EXPLANATION_IMAGE_PRESENCE){
                    tempImageStatus = tempImageStatus - QUESTION_IMAGE_PRESENCE;
                }
                // Same subtraction on the stored status, so exportQuestionToActivity writes the
                // reduced code to the item.
                if(imageStatus == QUESTION_IMAGE_PRESENCE || imageStatus == QUESTION_EXPLANATION_IMAGE_PRESENCE){
                    imageStatus = imageStatus - QUESTION_IMAGE_PRESENCE;
                }
                // With the path cleared, a later recreation has no question file to decode.
                mCurrentQuePhotoPath = null;
                // Shows the platform's gallery thumbnail in place of the removed preview.
                queImageView.setImageResource(android.R.drawable.gallery_thumb);
            }
        });

        // Removes the explanation image the same way: 3 becomes 1, 2 becomes 0, and 1 stays 1.
        delExpImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same combined check as the question delete button.
                if(tempImageStatus == 0 && imageStatus == 0){
                    Toast.makeText(mContext, "There's nothing to delete", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(mContext, "Submit Changes to confirm delete", Toast.LENGTH_SHORT).show();
                }
                if(tempImageStatus == EXPLANATION_IMAGE_PRESENCE || tempImageStatus == QUESTION_EXPLANATION_IMAGE_PRESENCE){
                    tempImageStatus = tempImageStatus - EXPLANATION_IMAGE_PRESENCE;
                }
                if(imageStatus == EXPLANATION_IMAGE_PRESENCE || imageStatus == QUESTION_EXPLANATION_IMAGE_PRESENCE){
                    imageStatus = imageStatus - EXPLANATION_IMAGE_PRESENCE;
                }
                mCurrentExpPhotoPath = null;
                expImageView.setImageResource(android.R.drawable.gallery_thumb);
            }
        });


        return view;
    }


    /**
     * Copies the text fields and the answer into fields, then folds this edit's new images into
     * imageStatus and converts them to bytes.
     */
    private void getDataFromViews(){
        question = questionEditText.getText().toString();

        aOption = aOptionEditText.getText().toString();
        bOption = bOptionEditText.getText().toString();
        cOption = cOptionEditText.getText().toString();
        dOption = dOptionEditText.getText().toString();

        explanation = expEditText.getText().toString();

        // If no radio button is checked, answer keeps its previous value.
        if(radioA.isChecked()){
            answer = "a";
        }
        else if(radioB.isChecked()){
            answer = "b";
        }
        else if(radioC.isChecked()){
            answer = "c";
        }
        else if(radioD.isChecked()){
            answer = "d";
        }

        // New images are added to the stored code and capped at 3: stored 1 plus new 2 gives 3,
        // and stored 3 plus new 1 gives 4, which is capped to 3. Equal codes such as 1 and 1 are
        // left as they are.
        if(tempImageStatus > 0) {

            if (imageStatus != tempImageStatus) {
                imageStatus = imageStatus + tempImageStatus;
                imageStatus = imageStatus > 3 ? 3 : imageStatus;
            }

            // Only images captured in this edit are encoded; an image that was stored and not
            // replaced keeps the bytes loaded from cqi.
            if(tempImageStatus == QUESTION_IMAGE_PRESENCE) {
                questionImage = BaseUtils.convertBitmapToByteArray(queImageBitmapSmall);
            }
            else if(tempImageStatus == EXPLANATION_IMAGE_PRESENCE){
                explanationImage = BaseUtils.convertBitmapToByteArray(expImageBitmapSmall);
            }
            else if(tempImageStatus == QUESTION_EXPLANATION_IMAGE_PRESENCE){
                questionImage = BaseUtils.convertBitmapToByteArray(queImageBitmapSmall);
                explanationImage = BaseUtils.convertBitmapToByteArray(expImageBitmapSmall);
            }
        }
    }

    /**
     * Writes the collected values into cqi, then passes cqi to the host; it relies on
     * getDataFromViews having run just before.
     */
    private void exportQuestionToActivity(){
        cqi.setQuestion(question);
        cqi.setAOption(aOption);
        cqi.setBOption(bOption);
        cqi.setCOption(cOption);
        cqi.setDOption(dOption);
        cqi.setAnswer(answer);

        cqi.setExplanation(explanation);

        cqi.setImgPresence(imageStatus);
        // Image bytes are set only for the images the final code includes; for an absent image the
        // item's existing array is not touched, and only the code marks it as absent.
        switch(imageStatus){
            case QUESTION_IMAGE_PRESENCE : cqi.setQuestionImage(questionImage);
                break;
            case EXPLANATION_IMAGE_PRESENCE : cqi.setExplanationImage(explanationImage);
                break;
            case QUESTION_EXPLANATION_IMAGE_PRESENCE : {
                cqi.setQuestionImage(questionImage);
                cqi.setExplanationImage(explanationImage);
            }
            break;
            default:
        }
        // The host receives the same object it passed in through the arguments, now changed.
        mListener.OnQuestionEdited(cqi);
    }

    /**
     * Creates an empty JPEG file in the public Pictures directory for the camera to write into,
     * and records its path for the image chosen by the isQuestionImage field.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix holds the current date and time to the second.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters between prefix and suffix, so two captures in the
        // same second still get separate files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Reads the field, not a parameter, so callers must set isQuestionImage before calling.
        if(isQuestionImage) {
            mCurrentQuePhotoPath = image.getAbsolutePath();
        }
        else {
            mCurrentExpPhotoPath = image.getAbsolutePath();
        }
        return image;
    }
    /**
     * Content URI of the last camera file, kept so its granted permission can be revoked later.
     */
    private Uri mPhotoURI;
    /**
     * Only on KitKat and older, where dispatchTakePictureIntent granted access to each camera
     * package by name, is the read grant on the last photo URI taken back.
     */
    public void revokeFileReadPermission(Context context){
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT &&
                mPhotoURI != null){
            context.revokeUriPermission(mPhotoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.e(null, "its not called");
        }
    }


    /**
     * Starts the camera with a new file as its output, after checking that some activity can
     * handle image capture; if no camera app exists or the file cannot be made, nothing happens.
     */
    private void dispatchTakePictureIntent(boolean isQuestionImage) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Has to come before createImageFile, which reads this field to pick the path it sets.
        this.isQuestionImage = isQuestionImage;
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            // An IOException is only logged, which leaves photoFile null so the capture is
            // skipped.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e("photofile part", "Error: " + ex);

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Wraps the file in a content URI from the app's FileProvider, so the camera app
                // can write to it without direct file access.
                Uri photoURI = FileProvider.getUriForFile(mContext,
                        "com.caltalin.u_learn.fileprovider",
                        photoFile);
                mPhotoURI = photoURI;

                // From Lollipop on, the intent flags grant access to the EXTRA_OUTPUT URI; earlier
                // versions need an explicit grant to each activity that can handle the intent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    List<ResolveInfo> resInfoList =
                            mContext.getPackageManager()
                                    .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    for(ResolveInfo resolveInfo : resInfoList){
                        String packageName = resolveInfo.activityInfo.packageName;
                        mContext.grantUriPermission(packageName, photoURI,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                // With EXTRA_OUTPUT the camera writes the full image to the file, so
                // onActivityResult decodes it from the saved path instead of reading the result
                // intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoURI);
                Log.e("C+Version", "" + Build.VERSION.SDK_INT);

                // The request code tells onActivityResult which image the capture is for.
                if(isQuestionImage) {
                    startActivityForResult(takePictureIntent, REQUEST_QUESTION_IMAGE_CAPTURE);
                }
                else {
                    startActivityForResult(takePictureIntent, REQUEST_EXPLANATION_IMAGE_CAPTURE);
                }
            }
        }
    }

    /**
     * Opens the system picker over external image media; the chosen URI comes back in the result
     * intent's data.
     */
    private void dispatchLoadImageIntent(boolean isQuestionImage){
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            galleryIntent.setFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        }
        // The request code records which image the pick is for.
        startActivityForResult(galleryIntent, isQuestionImage ? REQUEST_QUESTION_IMAGE_GALLERY : REQUEST_EXPLANATION_IMAGE_GALLERY);
    }

    /**
     * Handles camera and gallery results. Each one decodes a preview through setPic3, and only
     * when that works updates tempImageStatus. A result other than RESULT_OK changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_QUESTION_IMAGE_CAPTURE){

                // If the file could not be decoded, the status stays as it was, so the failed
                // image is never counted.
                if(!setPic3(true)) return;
                // Adds the question code once: 0 becomes 1 and 2 becomes 3; a status of 1 or 3
                // already includes it and is kept.
                if(tempImageStatus == 0){
                    tempImageStatus = 1;
                }
                else if(tempImageStatus == 2){
                    tempImageStatus = 3;
                }
            }
            // Adds the explanation code once: 0 becomes 2 and 1 becomes 3.
            if(requestCode == REQUEST_EXPLANATION_IMAGE_CAPTURE){
                if(!setPic3(false)) return;

                if(tempImageStatus == 0){
                    tempImageStatus = 2;
                }
                else if(tempImageStatus == 1){
                    tempImageStatus = 3;
                }
            }
            // For a gallery pick, the file path of the picked image is looked up first, then
            // decoded like a camera file.
            if(requestCode == REQUEST_QUESTION_IMAGE_GALLERY){
                if(data != null){
                    Cursor cursor = null;
                    try {
                        Uri selectedImage = data.getData();
                        // The DATA column of the media store holds the image's path on disk, which
                        // BitmapFactory.decodeFile needs.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        cursor = mContext.getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // Any failure here, such as a null cursor or a missing column, is caught
                        // below, shows a toast and leaves the status unchanged.
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        mCurrentQuePhotoPath = cursor.getString(columnIndex);
                    }
                    catch(Exception e){
                        Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
                        return;
                    }
                    finally {
                        // The cursor is closed on every path, including the early return from the
                        // catch block.
                        if(cursor != null) cursor.close();
                    }

                    // Same decode-then-mark step as for the camera result.
                    if(!setPic3(true)) return;
                    if(tempImageStatus == 0){
                        tempImageStatus = 1;
                    }
                    else if(tempImageStatus == 2){
                        tempImageStatus = 3;
                    }

                }
                else {
                    Toast.makeText(mContext, "Something went wrong, data null", Toast.LENGTH_LONG).show();
                }
            }
            // Mirror of the question gallery branch, writing the explanation path and status.
            if(requestCode == REQUEST_EXPLANATION_IMAGE_GALLERY){
                if(data != null){
                    Cursor cursor = null;
                    try{
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        cursor = mContext.getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        mCurrentExpPhotoPath = cursor.getString(columnIndex);
                    }
                    catch(Exception e){
                        Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
                        return;
                    }
                    finally {
                        if(cursor != null) cursor.close();
                    }
                    // Decode failure leaves the explanation status unchanged.
                    if(!setPic3(false)) return;

                    if(tempImageStatus == 0){
                        tempImageStatus = 2;
                    }
                    else if(tempImageStatus == 1){
                        tempImageStatus = 3;
                    }
                }
                else {
                    Toast.makeText(mContext, "Something went wrong, data null", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Target edge in pixels of the last scaled decode; saved and restored so onActivityCreated
     * decodes again at the same size.
     */
    private int targetDimension;

    /**
     * Saves only what is needed to rebuild this edit's new previews; the text fields are restored
     * by their own views.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("targetDimension", targetDimension);
        savedInstanceState.putInt("tempImageStatus", tempImageStatus);

        savedInstanceState.putBoolean("isBmpResized", isBmpResized);
        savedInstanceState.putString("mCurrentQuePhotoPath", mCurrentQuePhotoPath);
        savedInstanceState.putString("mCurrentExpPhotoPath", mCurrentExpPhotoPath);
    }

    /**
     * Runs on return from the camera app, so the pre-Lollipop URI grant is dropped as soon as the
     * capture is over.
     */
    @Override
    public void onResume(){
        super.onResume();
        revokeFileReadPermission(mContext);
    }

    /**
     * Revokes again in case the fragment is destroyed without resuming.
     */
    @Override
    public void onDestroy(){
        revokeFileReadPermission(mContext);
        super.onDestroy();
    }

    /**
     * Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, CustomQuestionEditFragment.this);
        Log.e("am i even called", ""+requestCode);
    }

    /**
     * Repeats the action whose permission request just succeeded, chosen by its request code.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e("Req code",""+requestCode);
        switch(requestCode){
            case REQUEST_PERMISSION_CAMERA_QUE : {
                // The camera path needs both permissions in the granted list before it starts the
                // capture.
                if(perms.contains(Manifest.permission.CAMERA) && perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    dispatchTakePictureIntent(true);
                }
                break;
            }
            case REQUEST_PERMISSION_CAMERA_EXP:{
                if(perms.contains(Manifest.permission.CAMERA) && perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    dispatchTakePictureIntent(false);
                }
                break;
            }
            case REQUEST_PERMISSION_GALLERY_QUE : {
                // Gallery paths need only storage read access.
                if(perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    dispatchLoadImageIntent(true);
                }
                break;
            }
            case REQUEST_PERMISSION_GALLERY_EXP : {
                if(perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    dispatchLoadImageIntent(false);
                }
                break;
            }
        }
    }

    /**
     * A denial has no effect; the user can tap the button again to be asked again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {}

    /**
     * Decodes the current question or explanation file at a reduced size of about 200 pixels and
     * shows it. It returns false when decoding fails, which callers use to skip updating the
     * status.
     */
    private boolean setPic3(boolean isQuestionImage){

        int targetW = 200;
        int targetH = 200;

        String photoPath;
        if (isQuestionImage){
            photoPath = mCurrentQuePhotoPath;
        }
        else {
            photoPath = mCurrentExpPhotoPath;
        }

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // Bounds-only pass: reads width and height without allocating pixels.
        BitmapFactory.decodeFile(photoPath, bmOptions);

        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // For a 4000x3000 photo, min(20, 15) = 15, which the decoder rounds down to a power of
        // two, 8, giving 500x375. Images smaller than 200 give 0, which the decoder treats as 1.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // A null bitmap here means the path could not be decoded as an image.
        Bitmap bmp = BitmapFactory.decodeFile(photoPath, bmOptions);

        if(bmp != null){
            Log.e("start count", ""+ bmp.getByteCount());
            if(isQuestionImage){
                queImageBitmapSmall = bmp;
                queImageView.setImageBitmap(bmp);
            }
            else {
                expImageBitmapSmall = bmp;
                expImageView.setImageBitmap(bmp);
            }
        }
        else {
            Toast.makeText(mContext, "image failed to load, try again", Toast.LENGTH_SHORT).show();
        }

        // Records the 200 target so a restore after recreation decodes at the same size.
        targetDimension = 200;
        return bmp != null;
    }

    /**
     * Alternative camera launch that passes a file URI instead of a content URI. When file
     * creation fails, the path is cleared and the camera is still started, without EXTRA_OUTPUT.
     */
    private void dispatchTakePictureIntent2(boolean isQuestionImage){

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // setUpPhotoFile sets the path from its parameter, whatever the isQuestionImage field
            // holds.
            File f = setUpPhotoFile(isQuestionImage);

            if(isQuestionImage){
                mCurrentQuePhotoPath = f.getAbsolutePath();
            }
            else {
                mCurrentExpPhotoPath = f.getAbsolutePath();
            }
            // A file URI, as opposed to the FileProvider content URI used in
            // dispatchTakePictureIntent.
            mPhotoURI = Uri.fromFile(f);


            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // Sets only the recents flag and no URI grant flags.
                takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoURI);
        } catch (IOException e) {
            e.printStackTrace();
            if(isQuestionImage){
                mCurrentQuePhotoPath = null;
            }
            else{
                mCurrentExpPhotoPath = null;
            }
        }

        if(isQuestionImage) {
            startActivityForResult(takePictureIntent, REQUEST_QUESTION_IMAGE_CAPTURE);
        }
        else {
            startActivityForResult(takePictureIntent, REQUEST_EXPLANATION_IMAGE_CAPTURE);
        }
    }

    /**
     * Creates the camera file, then sets the path chosen by the parameter; createImageFile has
     * already set a path chosen by the field.
     */
    private File setUpPhotoFile(boolean isQuestionImage) throws IOException {

        File f = createImageFile();
        if(isQuestionImage){
            mCurrentQuePhotoPath = f.getAbsolutePath();
        }
        else {
            mCurrentExpPhotoPath = f.getAbsolutePath();
        }
        return f;
    }

    /**
     * Tries a full-size decode first, then shrinks the target size step by step until the bitmap
     * is under 500000 bytes.
     */
    private void setPic(boolean isQuestionImage){

        int targetW = 1000;
        int targetH = 1000;

        Bitmap bigBmp = null, smallBmp = null;

        String photoPath;
        if (isQuestionImage){
            photoPath = mCurrentQuePhotoPath;
        }
        else {
            photoPath = mCurrentExpPhotoPath;
        }

        try {
            // A full decode of a large photo may run out of memory; the error is caught and leaves
            // bigBmp null so the loop below handles it.
            bigBmp = BitmapFactory.decodeFile(photoPath);
        }
        catch (OutOfMemoryError e){
            Log.e(null, "image too large");
        }
        if (isQuestionImage) {
            queImageBitmapBig = bigBmp;
        } else {
            expImageBitmapBig = bigBmp;
        }

        // Under 500000 bytes the full bitmap is used as the preview unchanged.
        if(bigBmp != null && bigBmp.getByteCount() < 500000){
            isBmpResized = false;
            smallBmp = bigBmp;
            if(isQuestionImage){
                queImageBitmapSmall = smallBmp;
                queImageView.setImageBitmap(smallBmp);
            }
            else {
                expImageBitmapSmall = smallBmp;
                expImageView.setImageBitmap(smallBmp);
            }
            Toast.makeText(this.getActivity(), "Image Loaded", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shrink the target size step by step until the decoded bitmap is small enough
        do {
            // Stops the loop once the target reaches zero, which would otherwise make the scale
            // factor divide by zero.
            if(targetH == 0){
                Snackbar.make(submitButton,"Not enough space", Snackbar.LENGTH_SHORT).show();
                Toast.makeText(getActivity(), "Not enough Space", Toast.LENGTH_SHORT).show();
                break;
            }
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, bmOptions);

            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            // The requested factor is rounded down by the decoder to a power of two.
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            try{
                smallBmp = BitmapFactory.decodeFile(photoPath, bmOptions);
                if(smallBmp != null) {
                    Log.e("count", "" + smallBmp.getByteCount());
                }
            }
            catch(OutOfMemoryError e){
                Log.e(null, "image too large");
            }
            // Trace for a 4000x3000 photo at four bytes per pixel: target 1000 gives factor 3,
            // rounded to 2, 2000x1500, 12 MB; target 300 gives 10, rounded to 8, 750000 bytes;
            // target 100 gives 30, rounded to 16, about 188000 bytes, and the loop ends.
            targetH = targetH - 100;
            targetW = targetW - 100;
        } while (smallBmp == null || smallBmp.getByteCount() > 500000);

        // Adds back the last decrement so the saved value is the target that produced the accepted
        // bitmap, 100 in the trace above.
        targetDimension = targetH + 100;
        isBmpResized = true;

        if(isQuestionImage){
            queImageBitmapSmall = smallBmp;
            queImageView.setImageBitmap(smallBmp);
        }
        else {
            expImageBitmapSmall = smallBmp;
            expImageView.setImageBitmap(smallBmp);
        }
    }

    /**
     * Runs the 200-pixel decode on a background thread through LoadImageTask; targetDimension is
     * set right away, before the task finishes.
     */
    private void setPic2(boolean isQuestionImage){
        LoadImageTask lit = new LoadImageTask();
        lit.execute(isQuestionImage);
        targetDimension = 200;
    }

    /**
     * Decodes on a worker thread and updates the views on the main thread; the progress dialog
     * covers the time between.
     */
    private class LoadImageTask extends AsyncTask<Boolean, Void, Bitmap>{
        @Override
        protected void onPreExecute(){
            // Created here on the main thread, so the activity must still be attached when the
            // task starts.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading Image");
            pd.show();
        }
        @Override
        protected Bitmap doInBackground(Boolean... isQuestionImages) {
            int targetW = 200;
            int targetH = 200;

            // Stores the flag in the fragment field, where onPostExecute reads it to pick the
            // target view.
            isQuestionImage = isQuestionImages[0];
            String photoPath;
            if (isQuestionImage) {
                photoPath = mCurrentQuePhotoPath;
            } else {
                photoPath = mCurrentExpPhotoPath;
            }
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, bmOptions);

            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            // Same power-of-two sampling as in setPic3.
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;

            Bitmap bmp = BitmapFactory.decodeFile(photoPath, bmOptions);
            Log.e("start count", "" + bmp.getByteCount());
            return bmp;
        }
        @Override
        protected void onPostExecute(Bitmap result){
            // A null result shows a toast and leaves the previous preview in place.
            if(result != null){
                if(isQuestionImage){
                    queImageBitmapSmall = result;
                    queImageView.setImageBitmap(result);
                }
                else {
                    expImageBitmapSmall = result;
                    expImageView.setImageBitmap(result);
                }
            }
            else {
                Toast.makeText(mContext, "image failed to load, try again", Toast.LENGTH_SHORT).show();
            }
            // Closes the dialog opened in onPreExecute, whether or not the decode succeeded.
            pd.cancel();
        }
    }

}
