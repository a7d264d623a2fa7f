/*
 * A wizard page that fills a fixed set of four photo slots in the exercise preview. Tapping a slot
 * checks the pro version, then storage permission, then opens an image chooser. The picked image
 * goes to a 4:3 cropper, and the cropped URI and file path are written into the preview's two
 * parallel lists at the slot index held in photoPositionInProcess. That index is kept in saved
 * state so results arriving after recreation still land in the right slot. The adapter reads the
 * same list object the fragment writes to, so each change shows after notifyItemChanged.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;

public class ExercisePhotoFragment extends BaseExerciseFragment {
    /**
     * Request code used both for the direct permission request and for the one sent from the
     * rationale dialog; onRequestPermissionsResult matches on it to resume the picker.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * Bundle key for the slot index being edited.
     */
    private static final String KEY_CURRENT_PHOTO_POS = "current photo position";
    /**
     * Request code for the chooser, which tells its result apart from the cropper's own request
     * code in onActivityResult.
     */
    private static final int INTENT_TAKE_PICTURE = 0x201;
    RecyclerView photoRecyclerView;
    PhotoAdapter photoAdapter;
    /**
     * When a preview exists this is the same list object as exercisePreview.photosUri, so writes
     * through either reference reach the adapter.
     */
    ArrayList<String> photosUri;
    /**
     * Index of the slot whose pick-and-crop flow is running; -1 means none has started.
     */
    int photoPositionInProcess = -1;

    public static ExercisePhotoFragment createFragment() {
        ExercisePhotoFragment fragment = new ExercisePhotoFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        exercisePreview = ((AddExerciseWizardActivity) getActivity()).getExercisePreview();
        View rootView = inflater.inflate(R.layout.fragment_page_add_excercise_photo, container, false);
        photoRecyclerView = rootView.findViewById(R.id.recycler_photos);
        exercisePreview = ((AddExerciseWizardActivity) getActivity()).getExercisePreview();
        // createAdapter reads the preview's photo list, so exercisePreview must be assigned before
        // this call.
        createAdapter();
        if (savedInstanceState != null) {
            // Restoring after the adapter is built is harmless, because the index is only read
            // when a result arrives.
            photoPositionInProcess = savedInstanceState.getInt(KEY_CURRENT_PHOTO_POS, -1);
        }
        photoRecyclerView.setAdapter(photoAdapter);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.btn_raise_margin_vertical);
        // Adds equal spacing around every slot through the decoration defined at the end of this
        // class.
        photoRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        return rootView;
    }

    private void createAdapter() {
        if (exercisePreview != null) {
            photosUri = exercisePreview.photosUri;
        }
        photoAdapter = new PhotoAdapter(photosUri);
        photoAdapter.setAddPhotoClickListener(new AddPhotoClickListener() {
            @Override
            public void onAddPhotoClick(int pos) {
                // Non-pro users get the pro dialog instead; its positive button opens the market
                // page that matches the running app build.
                if (AndroidApplication.getInstance().isProVersion()) {
                    // Stored before the permission check because onRequestPermissionsResult calls
                    // startActivityTakePhoto with no position and relies on this field.
                    photoPositionInProcess = pos;
                    if (allowReadExternalStorage(getContext())) {
                        startActivityTakePhoto();
                    } else {
                        // When permission is missing, allowReadExternalStorage has already asked
                        // for it, so this toast appears at once and the picker starts only from
                        // the grant callback.
                        Toast.makeText(getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AboutProDialog.newInstance(new MapPositiveClickListener() {
                        @Override
                        public void positiveClick(Map<String, Object> objectObjectMap) {
                            if(AndroidApplication.getInstance().isGymGuide()) {
                                new GuideProMarketPage().open(getActivity());
                            } else {
                                new AppProMarketPage().open(getActivity());
                            }
                        }
                    })
                            .show(getActivity().getSupportFragmentManager(), "");
                }
            }
        });
        photoAdapter.setDeletePhotoClickListener(new DeletePhotoClickListener() {
            @Override
            public void onDeletePhotoClick(int pos) {
                // photosPath and photosUri are parallel lists indexed by slot: the cached file is
                // deleted first, then both entries are nulled so the slot renders empty, with no
                // delete button and a cleared image.
                File cachedImg = new File(exercisePreview.photosPath.get(pos));
                boolean res = cachedImg.delete();
                Log.d("ExercisePhotoFragment", " -> " + "onDeletePhotoClick: " + exercisePreview.photosPath.get(pos) + " del = " + res);
                exercisePreview.photosUri.set(pos, null);
                exercisePreview.photosPath.set(pos, null);
                photoAdapter.notifyItemChanged(pos);
            }
        });
    }

    private void startActivityTakePhoto() {
        // A generic GET_CONTENT image picker is the chooser's main target, and a gallery
        // ACTION_PICK intent is added as an extra option; the result returns under
        // INTENT_TAKE_PICTURE.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        chooserIntent.setType("image/*");
        Intent bad = Intent.createChooser(pickIntent, StringUtils.capitalize(getString(R.string.choose)));
        bad.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{chooserIntent});
        startActivityForResult(bad, INTENT_TAKE_PICTURE);
    }

    /**
     * Returns true below API 23 or when the permission is granted. Otherwise it starts the
     * request, directly or through the rationale dialog, and returns false; the outcome arrives
     * later in onRequestPermissionsResult.
     */
    public boolean allowReadExternalStorage(Context context) {
        boolean allow = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The context is cast to Activity here, so callers must pass an activity context.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showDialog("External storage",
                            context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                allow = false;
            } else {
                allow = true;
            }
        } else {
            allow = true;
        }
        return allow;
    }

    /**
     * The dialog is cancellable, and only its positive button sends the request, so dismissing it
     * leaves the permission unrequested.
     */
    public void showDialog(final String msg, final Context context,
                           final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle("Permission necessary");
        alertBuilder.setMessage(msg + " permission is necessary");
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(
                                new String[]{permission},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Nothing to copy here, since the activity results already write photo changes straight into
     * the preview.
     */
    @Override
    public void updateExercisePreview() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityTakePhoto();
                } else {
                    Toast.makeText(getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                // Other request codes fall through to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or cropper leaves the slot unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INTENT_TAKE_PICTURE && data != null) {
                Uri selectedImage = data.getData();
                // First step: the picked URI goes to the cropper with a fixed 4:3 frame; starting
                // it with this fragment sends its result back here under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(selectedImage)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(4,3)
                        .start(getContext(), this);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // Second step: if the slot already holds a photo, the delete listener removes its
                // cached file before the new URI and path replace it. For example, tapping slot
                // index 2, picking and cropping replaces entry 2 in both lists.
                if (exercisePreview.photosUri.get(photoPositionInProcess) != null) {
                    photoAdapter.getDeletePhotoClickListener()
                            .onDeletePhotoClick(photoPositionInProcess);
                }
                exercisePreview.photosUri.set(photoPositionInProcess, result.getUri().toString());
                exercisePreview.photosPath.set(photoPositionInProcess, result.getUri().getPath());
                photoAdapter.notifyItemChanged(photoPositionInProcess);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a crop result delivered after the fragment is recreated still targets the
        // tapped slot.
        outState.putInt(KEY_CURRENT_PHOTO_POS, photoPositionInProcess);
        super.onSaveInstanceState(outState);
    }

    /**
     * Carries a holder's adapter position from a click on a slot to the fragment.
     */
    interface AddPhotoClickListener {
        void onAddPhotoClick(int pos);
    }

    interface DeletePhotoClickListener {
        void onDeletePhotoClick(int pos);
    }

    /**
     * Renders each slot from photosUri, where a null entry means an empty slot. Listeners must be
     * set before the first holder is created, because holders capture them in their constructor.
     */
    static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
        List<String> photosUri;
        AddPhotoClickListener addPhotoClickListener;
        DeletePhotoClickListener deletePhotoClickListener;

        PhotoAdapter(List<String> photosUri) {
            this.photosUri = photosUri;
        }

        void setAddPhotoClickListener(AddPhotoClickListener addPhotoClickListener) {
            this.addPhotoClickListener = addPhotoClickListener;
        }

        void setDeletePhotoClickListener(DeletePhotoClickListener deletePhotoClickListener) {
            this.deletePhotoClickListener = deletePhotoClickListener;
        }

        DeletePhotoClickListener getDeletePhotoClickListener() {
            return deletePhotoClickListener;
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_new_exercise_photo, parent, false);
            return new PhotoHolder(v, addPhotoClickListener, deletePhotoClickListener);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            boolean isPro = AndroidApplication.getInstance().isProVersion();
            // Labels are 1-based: position 0 shows "1".
            holder.photoTv.setText(String.valueOf(position + 1));
            // INVISIBLE rather than GONE keeps the lock's layout space.
            holder.lock.setVisibility(!isPro ? View.VISIBLE : View.INVISIBLE);
            if (photosUri.get(position) != null) {
                RequestOptions requestOptions = new RequestOptions();
                // dontTransform keeps Glide from applying any transformation, so the cropped image
                // is shown as it is.
                requestOptions = requestOptions.dontTransform();

                Glide.with(AndroidApplication.getAppContext())
                        .load(photosUri.get(position))
                        .apply(requestOptions)
                        .into(holder.photoImage);
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
                // Holders are recycled, so an empty slot must clear its drawable or a previous
                // slot's image could remain.
                holder.photoImage.setImageDrawable(null);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Fixed number of photo slots
        @Override
        public int getItemCount() {
            // photosUri must hold at least four entries, since onBindViewHolder calls get for
            // positions 0 to 3.
            return 4;
        }

        /**
         * Caches the slot's views; clicks report getAdapterPosition and are ignored while it is
         * NO_POSITION.
         */
        static class PhotoHolder extends RecyclerView.ViewHolder {
            final TextView photoTv;
            final ImageView photoImage;
            final ImageView lock;
            final ImageView delete;
            final RelativeLayout photoRl;

            PhotoHolder(View v, final AddPhotoClickListener addPhotoClickListener,
                        final DeletePhotoClickListener deletePhotoClickListener) {
                super(v);
                photoRl = v.findViewById(R.id.rl_photo);
                photoTv = v.findViewById(R.id.tv_number);
                photoImage = v.findViewById(R.id.image_photo);
                lock = v.findViewById(R.id.lock);
                delete = v.findViewById(R.id.delete);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (addPhotoClickListener != null &&
                                getAdapterPosition() != RecyclerView.NO_POSITION) {
                            deletePhotoClickListener.onDeletePhotoClick(getAdapterPosition());
                        }
                    }
                });
                // Tapping a slot that already holds a photo also starts the add flow, and the crop
                // result then replaces that photo.
                photoRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (addPhotoClickListener != null &&
                                getAdapterPosition() != RecyclerView.NO_POSITION) {
                            addPhotoClickListener.onAddPhotoClick(getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Every side of each item gets the same inset, so adjacent items end up two insets
            // apart.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }
}
