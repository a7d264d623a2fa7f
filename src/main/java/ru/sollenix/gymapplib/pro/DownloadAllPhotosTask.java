/*
 * Downloads the images of every exercise in the database ahead of use, showing a horizontal
 * progress dialog while it runs and a toast at the end. onPreExecute loads the exercise list and
 * sizes the dialog. doInBackground walks that list and fetches images through the shared
 * ImageLoader. onPostExecute reports how many exercises produced at least one image. The list and
 * the progress count are fields shared between these steps, so onPreExecute must have run before
 * doInBackground.
 */
package ru.sollenix.gymapplib.pro;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.PriorityAsyncTask;

public class DownloadAllPhotosTask extends PriorityAsyncTask<Void, Integer, Boolean> {

    private ProgressDialog dialog;
    private Context context;
    /**
     * Count of exercises for which at least one thumbnail or muscle image loaded; it is set to 0
     * at the start of doInBackground and read in onPostExecute.
     */
    private Integer progress;
    /**
     * Loaded in onPreExecute; doInBackground iterates it and onPostExecute compares progress
     * against its size.
     */
    private List<Exercise> allExercises;


    public DownloadAllPhotosTask(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        DBHelper DBHelper = ru.sollenix.gymapplib.db.DBHelper.getInstance(AndroidApplication.getAppContext());
        allExercises = DBHelper.READ.getAllExercises();
        // The dialog's maximum is the number of exercises, the same range as the loop index
        // published from doInBackground.
        dialog.setMax(allExercises.size());
        dialog.setIndeterminate(false);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.show();

    }


    @Override
    protected void onPostExecute(Boolean result) {
        Log.d("LOG_TAG", "onPostExecute: " + result);
        if (dialog != null)
            dialog.dismiss();

        // A true result means progress is above zero. If every exercise yielded an image, the
        // short all-done message appears; otherwise a count such as 7 of 10 is formatted into the
        // message.
        if (result) {
            if (progress >= allExercises.size()) {
                Toast.makeText(context, R.string.all_exercises_downloaded, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,
                        String.format(context.getResources().getString(R.string.number_ex_from_amount_downloaded),
                                String.valueOf(progress),
                                String.valueOf(allExercises.size())),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when no image loaded at all or an exception ended the loop.
            Toast.makeText(context, R.string.internet_connection_or_disk_space_problem, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {

        // The value is the loop index of the exercise just handled, not the progress count; after
        // the last of 10 exercises it is 9.
        dialog.setProgress(values[0]);

        super.onProgressUpdate(values);

    }

    @Override
    protected int getPriority() {
        return 4;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d("LOG_TAG", "doInBackground");
        boolean result = false;
        try {
            progress = 0;
            for (int i = 0; i < allExercises.size(); i++) {
                Exercise e = allExercises.get(i);
                Bitmap technique1 = null;
                Bitmap technique2 = null;
                Bitmap technique3 = null;
                Bitmap technique4 = null;
                Bitmap muscle = null;

                // A technique id that is null, empty or "0" is skipped. The full-size image is
                // loaded and its bitmap discarded; only the thumbnail's bitmap is kept and counts
                // toward progress.
                if (e.getTechnique_1() != null && !e.getTechnique_1().isEmpty() && !e.getTechnique_1().equals("0")) {
                    // download original image
                    ImageLoader.getInstance().loadImageSync("http://photos.example/img/origs/" + e.getTechnique_1() + ".jpg");

                    // download scaled thumbnail
                    technique1 = ImageLoader.getInstance().loadImageSync("http://thumbs.example/img/thumbs/origs/" + e.getTechnique_1() + "/0x500x90.jpg");
                }

                if (e.getTechnique_2() != null && !e.getTechnique_2().isEmpty() && !e.getTechnique_2().equals("0")) {
                    ImageLoader.getInstance().loadImageSync("http://photos.example/img/origs/" + e.getTechnique_2() + ".jpg");

                    technique2 = ImageLoader.getInstance().loadImageSync("http://thumbs.example/img/thumbs/origs/" + e.getTechnique_2() + "/0x500x90.jpg");

                }

                if (e.getTechnique_3() != null && !e.getTechnique_3().isEmpty() && !e.getTechnique_3().equals("0")) {
                    ImageLoader.getInstance().loadImageSync("http://photos.example/img/origs/" + e.getTechnique_3() + ".jpg");

                    technique3 = ImageLoader.getInstance().loadImageSync("http://thumbs.example/img/thumbs/origs/" + e.getTechnique_3() + "/0x500x90.jpg");

                }

                if (e.getTechnique_4() != null && !e.getTechnique_4().isEmpty() && !e.getTechnique_4().equals("0")) {
                    ImageLoader.getInstance().loadImageSync("http://photos.example/img/origs/" + e.getTechnique_4() + ".jpg");

                    technique4 = ImageLoader.getInstance().loadImageSync("http://thumbs.example/img/thumbs/origs/" + e.getTechnique_4() + "/0x500x90.jpg");

                }

                // The muscle image is keyed by the primary muscle's id rather than by a technique
                // id.
                if (e.getPrimary_muscle() != null) {
                    muscle = ImageLoader.getInstance().loadImageSync("http://photos.example/img/site/muscles/" + e.getPrimary_muscle().getId() + ".png");
                }

                // An exercise counts once if any of its five loads returned a bitmap; a failed
                // load yields null and does not stop the loop.
                if (technique1 != null || technique2 != null || technique3 != null || technique4 != null || muscle != null) {
                    progress++;

                    publishProgress(i);
                }
            }

            // Any success gives true, so 3 of 10 exercises is still reported as success, with a
            // partial count.
            if (progress > 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("LOG_TAG", e.getMessage(), e);
            result = false;
        }

        return result;
    }

}
