/*
 * Wizard page that lets the user attach a cropped cover photo to the program preview shared with
 * the hosting AddProgramWizardActivity. Tapping the photo area does one of two things. For pro
 * users it checks storage permission and opens a chooser of image-picking apps; the picked image
 * then goes to the CropImage activity with a 4:3 frame. For other users it shows AboutProDialog,
 * which leads to a market page. The cropped result's URI and path are stored in programPreview and
 * shown through Glide, while delete removes the file, clears both fields and refreshes. Views are
 * looked up in rootView, so onCreateView must inflate it before any listener or updatePhoto runs.
 */
package ru.sollenix.gymapplib.program.wizard.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;

public class ProgramPhotoFragment extends BaseProgramFragment {

    /**
     * Request code for the image chooser; onActivityResult uses it to tell the pick result apart
     * from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static final int INTENT_TAKE_PICTURE = 0x201;
    View rootView;

    public static ProgramPhotoFragment createFragment() {
        return new ProgramPhotoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The cast requires the host to be AddProgramWizardActivity; the photo fields written
        // below land in that activity's shared preview object.
        programPreview = ((AddProgramWizardActivity) getActivity()).getProgramPreview();
        rootView = inflater.inflate(R.layout.fragment_page_add_program_photo, container, false);
        // Must come after inflation, since initPhotoContainer and updatePhoto look up their views
        // in rootView.
        initListeners();
        return rootView;
    }

    private void initListeners() {
        initPhotoContainer(new AddPhotoClickListener() {
            @Override
            public void onAddPhotoClick() {
                if (AndroidApplication.getInstance().isProVersion()) {
                    // A false result means allowReadExternalStorage has already asked for the
                    // permission, so the toast shows now and the chooser opens later from
                    // onRequestPermissionsResult if the user grants it.
                    if (allowReadExternalStorage(getContext())) {
                        startActivityTakePhoto();
                    } else {
                        Toast.makeText(getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AboutProDialog.newInstance(new MapPositiveClickListener() {
                        @Override
                        public void positiveClick(final Map<String, Object> fields) {
                            // The dialog's positive button opens the store page for the running
                            // variant: the guide pro page when isGymGuide, otherwise the app pro
                            // page.
                            if (AndroidApplication.getInstance().isGymGuide()) {
                                // buy gymguide pro
                                new GuideProMarketPage().open(getActivity());
                            } else {
                                new AppProMarketPage().open(getActivity());
                            }
                        }
                    }).show(getActivity().getSupportFragmentManager(), "");
                }
            }
        }, new DeletePhotoClickListener() {
            @Override
            public void onDeletePhotoClick() {
                // photoPath is the file path of the crop result, so this removes the cropped image
                // before both fields are cleared and updatePhoto hides the delete icon.
                File cachedImg = new File(programPreview.photoPath);
                cachedImg.delete();
                programPreview.photoUri = null;
                programPreview.photoPath = null;
                updatePhoto();
            }
        });
    }

    private void startActivityTakePhoto() {
        // ACTION_GET_CONTENT for any image type is the chooser's main option, and ACTION_PICK on
        // the external media store is offered as an extra initial choice; whichever the user picks
        // returns with INTENT_TAKE_PICTURE.
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        // Chooser title is the "choose" string with its first letter capitalized.
        Intent chooserIntent = Intent.createChooser(getIntent, StringUtils.capitalize(getString(R.string.choose)));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        startActivityForResult(chooserIntent, INTENT_TAKE_PICTURE);
    }


    /**
     * Used by both request paths, the direct request and the one from the rationale dialog, so
     * onRequestPermissionsResult handles them alike.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * Returns true when reading storage is already allowed: always below Android M, where there
     * are no runtime permissions, otherwise only when granted. If the permission is missing, it
     * starts a request and returns false, showing the rationale dialog first when the system asks
     * for one.
     */
    public boolean allowReadExternalStorage(Context context) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The rationale check needs an Activity, so the passed context must be one.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialog("External storage", context, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    // The fragment's own requestPermissions is used so the answer comes back to
                    // this fragment's onRequestPermissionsResult.
                    requestPermissions(
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Builds the rationale dialog; msg "External storage" gives the text "External storage
     * permission is necessary". Yes requests the given permission with the same request code,
     * while cancelling requests nothing.
     */
    public void showDialog(String msg, Context context, String permission) {
        final String permission1 = permission;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]{permission1},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the storage request is handled here; any other code goes to the superclass.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // the result arrays are empty when the request is cancelled
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityTakePhoto();
                } else {
                    Toast.makeText(getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Left empty: this page writes programPreview directly in onActivityResult and in the delete
     * handler.
     */
    @Override
    public void updateProgramPreview() {
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled results for either step are ignored, so the current photo stays.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INTENT_TAKE_PICTURE && data != null) {
                Uri selectedImage = data.getData();
                // Started with this fragment as target, so the crop result comes back here under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(selectedImage).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(4, 3).start(getContext(), this);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // The URI string is what Glide loads; the path is what the delete handler removes.
                programPreview.photoUri = result.getUri().toString();
                programPreview.photoPath = result.getUri().getPath();
                updatePhoto();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wires the delete icon and the photo area to the two callbacks, then draws the current state
     * once so a photo already in programPreview shows when the view is re-created.
     */
    private void initPhotoContainer(final AddPhotoClickListener addPhotoClickListener, final DeletePhotoClickListener deletePhotoClickListener) {
        View v = rootView;

        RelativeLayout photoRl = (RelativeLayout) v.findViewById(R.id.rl_photo);
        ImageView delete = (ImageView) v.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (addPhotoClickListener != null) {
                    deletePhotoClickListener.onDeletePhotoClick();
                }
            }
        });
        photoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (addPhotoClickListener != null) {
                    addPhotoClickListener.onAddPhotoClick();
                }
            }
        });
        updatePhoto();
    }


    /**
     * Syncs the views with programPreview: the lock icon shows only for non-pro users, and the
     * image and delete icon show only when photoUri is set.
     */
    private void updatePhoto() {
        View v = rootView;
        boolean isPro = AndroidApplication.getInstance().isProVersion();
        ImageView photoImage = (ImageView) v.findViewById(R.id.image_photo);
        ImageView lock = (ImageView) v.findViewById(R.id.lock);
        ImageView delete = (ImageView) v.findViewById(R.id.delete);

        // INVISIBLE rather than GONE keeps the lock's space in the layout.
        lock.setVisibility(isPro ? View.INVISIBLE : View.VISIBLE);

        if (programPreview.photoUri != null) {
            // dontTransform loads the already cropped image without a Glide transformation.
            RequestOptions requestOptions = new RequestOptions().dontTransform();
            Glide.with(this).load(programPreview.photoUri).apply(requestOptions).into(photoImage);
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
            // Clears the old bitmap so a deleted photo does not linger on screen.
            photoImage.setImageDrawable(null);
        }
    }

    interface AddPhotoClickListener {
        void onAddPhotoClick();
    }

    interface DeletePhotoClickListener {
        void onDeletePhotoClick();
    }

}
