/*
 * A bottom sheet form that either creates a new caller or edits an existing one, depending on
 * whether a caller was passed to newInstance. The caller travels through the fragment arguments:
 * onCreate reads it back, onCreateView binds the views, and onViewCreated pre-fills the form
 * before wiring the clicks. The host (the parent fragment if there is one, otherwise the activity)
 * must implement both CallActionListener and UserDataCallback. Media picking is handed to the
 * host, which pushes its result back through setImage or setVideo. Save either validates the input
 * and adds a new caller, or writes the input into the existing caller and sends it as an update.
 */
package com.ralvovo.call.project.view.sheets;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovo.call.project.helpers.AppUtils;
import com.ralvovo.call.project.helpers.listeners.CallActionListener;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.MainFakeFakeCallActivity;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

public class UserDataBottomSheet extends BottomSheetDialogFragment {

    /**
     * Both listeners refer to the same host object. They are set in onAttach and set back to null
     * in onDetach, so they are usable only while the sheet is attached.
     */
    private CallActionListener pickerListener;
    private MainFakeFakeCallActivity hostActivity;
    private Caller caller;
    private ImageView imagePreview, videoPreview, videoPreviewIcon, imagePreviewIcon;
    private TextView videoPreviewLabel, imagePreviewLabel;
    private Button cancelButton, saveButton;
    private TextInputEditText nameEdit, phoneEdit;
    /**
     * These stay null until the host calls setImage or setVideo. Only non-null values overwrite
     * the caller's stored media, so an edit without a new pick keeps the old image and video.
     */
    private Uri imageUri, videoUri;
    private TextInputLayout nameLayout, phoneLayout;
    private FrameLayout imagePickView, videoPickView;
    private UserDataCallback callback;

    /**
     * A null caller means create mode. The caller is stored in the arguments Bundle rather than a
     * field, so it is restored when the fragment is recreated.
     */
    public static UserDataBottomSheet newInstance(Caller caller) {

        final UserDataBottomSheet fragment = new UserDataBottomSheet();
        final Bundle args = new Bundle();
        args.putParcelable("caller", caller);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shows an image that is already stored on the caller. It does not set imageUri, so saving
     * without a new pick leaves the caller's preview image unchanged.
     */
    private void showImageUri(String previewImage) {

        imagePreview.setVisibility(View.VISIBLE);
        imagePreview.setImageURI(Uri.parse(previewImage));

        hideImagePlaceholder();
    }

    /**
     * Picking media is left to the host: the video area calls onPickVideo and the image area calls
     * onPickImage on the picker listener.
     */
    private void bindClickListeners() {

        cancelButton.setOnClickListener(view -> dismiss());
        saveButton.setOnClickListener(view -> onSaveClicked());
        videoPickView.setOnClickListener(view -> pickerListener.onPickVideo());
        imagePickView.setOnClickListener(view -> pickerListener.onPickImage());
    }

    /**
     * In create mode both fields must be filled; otherwise it returns early without dismissing, so
     * the error messages stay visible. Edit mode skips validation, so blank text can be written
     * into an existing caller.
     */
    private void onSaveClicked() {

        if (caller == null) {

            if (validateInputs())
                callback.addCaller(buildCaller());
            else
                return;
        } else {

            // The inputs are applied before updateCaller, so the callback receives the same
            // instance with the edited values already in it.
            applyInputsToCaller();
            callback.updateCaller(caller);
        }

        dismiss();
    }

    private void applyInputsToCaller() {
        caller.setUserName(nameEdit.getText().toString());
        caller.setPhoneNumber(phoneEdit.getText().toString());

        if (imageUri != null)
            caller.setPreviewImage(imageUri.toString());

        if (videoUri != null)
            caller.setLargeImage(videoUri.toString());
    }

    /**
     * A new caller is always marked as created and gets a random id from AppUtils.
     */
    private Caller buildCaller() {

        Caller caller = new Caller();
        caller.setCreated(true);
        // A new caller is flagged as created and gets a fresh id. The name and phone have already
        // passed validation in onSaveClicked.
        caller.setCallerId(AppUtils.randomId());
        caller.setPhoneNumber(phoneEdit.getText().toString());
        caller.setUserName(nameEdit.getText().toString());

        if (imageUri != null)
            caller.setPreviewImage(imageUri.toString());

        if (videoUri != null)
            caller.setLargeImage(videoUri.toString());

        return caller;
    }

    /**
     * Example: name "Ann" with an empty phone fails the first check, sets only the phone error and
     * returns false. Both errors are cleared only when both fields pass.
     */
    private boolean validateInputs() {

        if (isNameFilled() && isPhoneFilled()) {

            nameLayout.setError(null);
            phoneLayout.setError(null);

            return true;
        }

        if (!isNameFilled()) {

            nameLayout.setError(getString(R.string.user_name_error));
        }

        if (!isPhoneFilled()) {

            phoneLayout.setError(getString(R.string.phone_number_error));
        }

        return false;
    }

    private boolean isNameFilled(){
        return !TextUtils.isEmpty(nameEdit.getText());
    }

    private boolean isPhoneFilled(){
        return !TextUtils.isEmpty(phoneEdit.getText());
    }

    private void hideImagePlaceholder() {
        imagePreviewLabel.setVisibility(View.GONE);
        imagePreviewIcon.setVisibility(View.GONE);
    }

    private void hideVideoPlaceholder() {

        videoPreviewLabel.setVisibility(View.GONE);
        videoPreviewIcon.setVisibility(View.GONE);
    }

    /**
     * Called by the host after an image pick. The uri is kept for saving, while the bitmap is
     * shown directly. The views must already exist when this runs.
     */
    public void setImage(Bitmap image, Uri imageUri) {

        this.imageUri = imageUri;

        imagePreview.setVisibility(View.VISIBLE);
        imagePreview.setImageBitmap(image);

        hideImagePlaceholder();
    }

    /**
     * The thumbnail is taken from the stored url with AppUtils.extractFrame. Unlike setVideo, this
     * does not set videoUri.
     */
    public void showVideoThumbnail(String outVideoUrl) {

        videoPreview.setVisibility(View.VISIBLE);
        videoPreview.setImageBitmap(AppUtils.extractFrame(Uri.parse(outVideoUrl)));

        hideVideoPlaceholder();
    }

    public void setVideo(Bitmap thumbnail, Uri videoUri) {

        this.videoUri = videoUri;

        videoPreview.setVisibility(View.VISIBLE);
        videoPreview.setImageBitmap(thumbnail);

        hideVideoPlaceholder();
    }

    /**
     * A parent fragment takes priority over the activity. The casts throw ClassCastException if
     * the host does not implement both interfaces.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment fragment = getParentFragment();

        if (fragment != null) {

            pickerListener = (CallActionListener) fragment;
            callback = (UserDataCallback) fragment;
        } else {

            pickerListener = (CallActionListener) context;
            callback = (UserDataCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            caller = getArguments().getParcelable("caller");

        // This cast throws if the sheet is shown from an activity of any other type.
        if (getActivity() != null)
            hostActivity = (MainFakeFakeCallActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fake_call_user_data_bottom_sheet, container, false);

        cancelButton = view.findViewById(R.id.cancel);
        saveButton = view.findViewById(R.id.save);
        nameLayout = view.findViewById(R.id.user_name_wrapper);
        phoneLayout = view.findViewById(R.id.phone_number_wrapper);
        nameEdit = view.findViewById(R.id.user_name_et);
        phoneEdit = view.findViewById(R.id.phone_number_et);
        videoPickView = view.findViewById(R.id.video_pick);
        imagePickView = view.findViewById(R.id.image_pick);
        imagePreview = view.findViewById(R.id.image_preview);
        imagePreviewIcon = view.findViewById(R.id.image_preview_ic);
        imagePreviewLabel = view.findViewById(R.id.image_preview_label);
        videoPreview = view.findViewById(R.id.video_preview);
        videoPreviewIcon = view.findViewById(R.id.video_preview_ic);
        videoPreviewLabel = view.findViewById(R.id.video_preview_label);

        return view;
    }

    @Override
    public void onDetach() {
        pickerListener = null;
        callback = null;

        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // In edit mode the save button is relabelled "update". A media preview is shown only when
        // its stored string is non-empty.
        if (caller != null) {

            saveButton.setText(R.string.update);
            nameEdit.setText(caller.getUserName());
            phoneEdit.setText(caller.getPhoneNumber());

            if (!TextUtils.isEmpty(caller.getPreviewImage())) {

                showImageUri(caller.getPreviewImage());
            }

            if (!TextUtils.isEmpty(caller.getLargeImage())) {

                showVideoThumbnail(caller.getLargeImage());
            }
        }
        bindClickListeners();
    }

    /**
     * addCaller receives a newly built caller. updateCaller receives the caller instance from the
     * arguments, modified in place.
     */
    public interface UserDataCallback {
        void addCaller(Caller caller);

        void updateCaller(Caller caller);
    }
}
