/*
 * Lets the user pick or receive a screenshot, fit it to the image view, and draw numbered red
 * freehand marks on it before moving to the send screen. The screenshot from the intent is decoded
 * in a one-time pre-draw listener, once the view's size is known. A gallery pick comes back
 * through onActivityResult. Both paths go through openAndScaleBitmap, which resets the undo
 * history. Each touch gesture pushes a copy of the newest bitmap and draws on it. The "next"
 * button passes the newest bitmap as base64 in the send activity's static field, and a successful
 * send finishes this screen too.
 */
package ru.sollenix.gymapplib.report;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.utils.CommonUtils;
import ru.sollenix.gymapplib.utils.Log;

public class LangErrorActivity extends AbstractAnimateTransitionActivity {
    /**
     * Request codes that tell the gallery pick apart from the send screen in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int SEND_IMAGE = 2;

    private static final int colorText = Color.BLACK;
    private static final int sizeText = 50;

    private static final int colorLine = Color.RED;
    private static final int widthLine = 10;

    /**
     * Undo stack: index 0 is the unmarked scaled image and each later entry adds one stroke, so
     * the list size minus one is the number of marks drawn.
     */
    private ArrayList<Bitmap> history = new ArrayList<>();
    /**
     * Stays null except between a failed open in onActivityResult and the next
     * onCreateOptionsMenu; the local variable of the same name in openAndScaleBitmap is unrelated.
     */
    private Bitmap bitmap;
    private TextView tvPushTo;
    private ImageView iv;
    private Canvas canvas;
    private Paint paintLine;
    private Paint paintText;
    private Path freePath;
    /**
     * Measured size of the image view; zero until the pre-draw listener has run.
     */
    private int finalHeight, finalWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_langerror);

        iv = (ImageView) findViewById(R.id.ivScreenShot);
        tvPushTo = (TextView) findViewById(R.id.tvPushToAddScreenshot);
        TextView tvHint = (TextView) findViewById(R.id.tvErrorHint);

        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        iv.setVisibility(View.INVISIBLE);
        tvPushTo.setVisibility(View.VISIBLE);

        if (getIntent().hasExtra("from_settings")) {
            setTitle(getResources().getString(R.string.report_an_error));
            tvHint.setText(getString(R.string.pick_screenshot_or_press_next_button));
        }

        paintLine = new Paint();
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setColor(colorLine);
        paintLine.setStrokeWidth(widthLine);

        paintText = new Paint();
        paintText.setColor(colorText);
        paintText.setTextSize(sizeText);

        ViewTreeObserver vto = iv.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it run only once, on the first frame after
                // layout.
                iv.getViewTreeObserver().removeOnPreDrawListener(this);
                finalHeight = iv.getMeasuredHeight();
                finalWidth = iv.getMeasuredWidth();
                if (getIntent().hasExtra("screenshot")) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // A mutable bitmap is requested for the screenshot decoded from the intent
                    // extra.
                    opt.inMutable = true;
                    Bitmap b = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("screenshot"), 0,
                            getIntent().getByteArrayExtra("screenshot").length,opt);
                    openAndScaleBitmap(b);
                }
                return true;
            }
        });

        iv.setOnTouchListener(onTouchListener);

        Button btnCancel = (Button) findViewById(R.id.btn_cancel_screenshot);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button btnNext = (Button) findViewById(R.id.btn_to_send);
        btnNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent myIntent = new Intent(LangErrorActivity.this, LangErrorSendActivity.class);
                // Passes the number of marks: three strokes give a history size of 4 and a count
                // of 3; with no image the count is -1, and the send screen then builds no fields.
                myIntent.putExtra("count", history.size() - 1);
                if (getLastFromHistory() != null) {
                    String s = CommonUtils.encodeTobase64(getLastFromHistory());
                    Log.d("LOG_TAG", "bitMapBase64.length: " + s.length());
                    // The encoded image goes through the static field rather than the intent; null
                    // tells the send screen there is no screenshot.
                    LangErrorSendActivity.image = s;
                }
                else
                    LangErrorSendActivity.image = null;
                if(getIntent().hasExtra("from_settings"))
                    myIntent.putExtra("from_settings", true);

                // Started for a result so that onActivityResult can close this screen after a
                // successful send.
                startActivityForResult(myIntent, SEND_IMAGE);
            }
        });

        tvPushTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.langerror_menu, menu);
        if (bitmap != null) { // bitmap that failed to open in onActivityResult is opened here
            openAndScaleBitmap(bitmap);
            bitmap = null;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else if (id == R.id.action_del_mark) {
            // The base image at index 0 is never removed, so undo stops once no marks are left.
            if (history.size() > 1) {
                history.remove(history.size() - 1);
                iv.setImageBitmap(getLastFromHistory());
                // Points the canvas at the bitmap that is now the newest entry.
                canvas = new Canvas(getLastFromHistory());
            }
            result = true;
        } else if (id == R.id.action_load_local) {
            pickImage();
            result = true;
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and sends are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();

                String selectedImagePath = getPath(selectedImageUri);
                if (selectedImagePath != null) {
                    Bitmap b = BitmapFactory.decodeFile(selectedImagePath);
                    if (b != null) {
                        try { openAndScaleBitmap(b); }
                        catch (IllegalArgumentException e) {
                            Log.e(".LangErrorActivity", e.getMessage());
                            bitmap = b;
                        }
                    }
                }
            }
            if (requestCode == SEND_IMAGE)
                finish();
        }
    }

    /**
     * Resolves a picked content URI to a file path through the MediaStore DATA column. It falls
     * back to the URI's own path when the query returns no cursor, and returns null for a null URI
     * or when no row or column is found.
     */
    public String getPath(Uri uri) {
        String s = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Guards against a missing column or an empty result, leaving s null.
                    if (column_index >= 0 && cursor.moveToFirst())
                        s = cursor.getString(column_index);
                } finally {
                    // The cursor is closed even if reading it throws.
                    cursor.close();
                }
            }
            else
                s = uri.getPath();
        }
        return s;
    }

    /**
     * Letterboxes b into a view-sized ARGB bitmap. It scales b to the view height while keeping
     * the aspect ratio. For example, a 1080x1920 image in a 720x960 view becomes 540x960 and is
     * drawn at x = (720 - 540) / 2 = 90. An image that is wider than the view gets a negative
     * offset and is cropped on both sides.
     */
    private void openAndScaleBitmap(Bitmap b){
        iv.setVisibility(View.VISIBLE);
        tvPushTo.setVisibility(View.GONE);

        Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        Bitmap bitmap1 = Bitmap.createScaledBitmap(b, b.getWidth() * finalHeight / b.getHeight(), finalHeight, false);
        // Because bitmap1 is already finalHeight tall, this width term is simply bitmap1's width.
        canvas.drawBitmap(bitmap1, (finalWidth - bitmap1.getWidth() * finalHeight / bitmap1.getHeight()) / 2, 0, null);

        iv.setImageBitmap(bitmap);
        // Opening a new image discards the marks and undo entries of the old one.
        history = new ArrayList<>();
        addToHistory(bitmap);
    }

    private Bitmap getLastFromHistory(){
        return history.size()>0?history.get(history.size()-1):null;
    }

    private void addToHistory(Bitmap b){
        // A mutable copy is stored, so later strokes drawn on the newest entry leave earlier
        // entries unchanged for undo.
        history.add(b.copy(Bitmap.Config.ARGB_8888, true));
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new path per gesture keeps strokes separate.
                    freePath = new Path();
                    freePath.moveTo(event.getX(), event.getY());
                    // Each stroke gets its own history entry: the newest bitmap is copied and
                    // pushed, then shown, and the canvas is moved onto it. Without an image,
                    // touches draw nothing.
                    if (history.size() > 0) {
                        addToHistory(getLastFromHistory());
                        iv.setImageBitmap(getLastFromHistory());
                        canvas = new Canvas(getLastFromHistory());
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (history.size() > 0) {
                        freePath.lineTo(event.getX(), event.getY());
                        // The whole path from its start is redrawn on every move, so the stroke
                        // grows continuously on the same bitmap.
                        canvas.drawPath(freePath, paintLine);
                        iv.invalidate();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (history.size() > 0) {
                        // Labels the stroke with its mark number. The first stroke makes the
                        // history size 2, so it is labelled 1, and the labels match the numbered
                        // fields on the send screen.
                        canvas.drawText(Integer.toString(history.size() - 1), event.getX(), event.getY(), paintText);
                        iv.invalidate();
                    }
                    break;

                default:
                    break;
            }
            // Returning true keeps the following MOVE and UP events of the gesture coming to this
            // listener.
            return true;
        }
    };

    private void pickImage() {
        // Opens a chooser for picking an image from external media; the result arrives with
        // SELECT_PICTURE.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.select_picture)), SELECT_PICTURE);
    }
}
