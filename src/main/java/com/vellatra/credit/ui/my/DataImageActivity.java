/*
 * Shows an avatar bitmap, passed in through the intent extra "bitmap", in a zoomable PhotoView and
 * lets the user replace it from the camera or the gallery, or save it to the gallery. A menu
 * choice either starts the camera with request code 100 or opens a picker through Crop.
 * onActivityResult sends the returned image URI to beginCrop, and the crop result comes back to
 * handleCrop, which replaces the shared bitmap field. isUpdate records that a replacement was
 * started. onFinish, reached from both the back key and the header back button, returns the
 * current bitmap to the caller only when isUpdate is set.
 */
package com.vellatra.credit.ui.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.utils.BitmapUtil;
import com.vellatra.credit.widget.crop.Crop;
import com.vellatra.credit.widget.photo.PhotoView;

import java.io.File;

public class DataImageActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private ImageView ivBack, ivMore;
    private TextView tvTitle;
    /**
     * The image on display; it starts as the caller's extra and each successful crop replaces it,
     * and this field is what gets saved or returned.
     */
    private Bitmap bitmap;
    private Intent intent;
    /**
     * File URI the camera is told to write to; it is kept in a field because the camera result may
     * arrive with no data intent, and the crop must then start from this URI.
     */
    private Uri mOutPutFileUri;
    private PhotoView photoView;
    private PopupMenu popupMenu;
    /**
     * Set as soon as the camera or picker is chosen, even if the user then cancels, so onFinish
     * returns a result whenever a change was started.
     */
    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_image);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        ivMore = (ImageView) findViewById(R.id.ivHeader_more);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        photoView = (PhotoView) findViewById(R.id.ivData_image);
        ivMore.setVisibility(View.VISIBLE);
        bitmap = getIntent().getParcelableExtra("bitmap");
        //初始化
        photoView.enable();
        photoView.getInfo();
        photoView.setImageBitmap(bitmap);
        tvTitle.setText(R.string.Avatar);
        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    //重写返回键返回事件
    @Override
    public void onBackPressed() {
        // Routed through onFinish so the back key also hands the current bitmap back, instead of
        // only closing the screen.
        onFinish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                onFinish();
                break;
            case R.id.ivHeader_more:
                // A new PopupMenu is built on each tap, anchored to the more icon, and this
                // activity handles its item clicks.
                popupMenu = new PopupMenu(this, view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_data, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        onMenu(item);
        // Returning true marks every item as handled, including ids that onMenu does not match.
        return true;
    }

    //  菜单点击事件
    private void onMenu(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_capture:
                isUpdate = true;
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Photos go into a fixed folder on external storage, which is created with its
                // parents on first use; the current time in milliseconds makes each file name
                // distinct.
                String path = Environment.getExternalStorageDirectory().toString() + "/YaQi/Image";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, "yaqi" + System.currentTimeMillis() + ".jpg");
                mOutPutFileUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                // Request code 100 is what onActivityResult uses to tell the camera result apart
                // from the Crop requests.
                startActivityForResult(intent, 100);
                break;
            case R.id.menu_pick:
                isUpdate = true;
                Crop.pickImage(this);
                break;
            case R.id.menu_save:
                // Saves whichever bitmap is showing now, the original or a cropped one; the toast
                // is shown once the call returns.
                BitmapUtil.saveImageToGallery(this, bitmap);
                Toast.makeText(getApplicationContext(), "图片保存成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //  裁剪回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // With a data intent, the request code chooses the step: a crop result is applied, and an
        // OK gallery pick or camera shot is sent to cropping.
        if (result != null) {
            switch (requestCode) {
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, result);  //  裁剪完成
                    break;
                case Crop.REQUEST_PICK:
                    if (resultCode == RESULT_OK) {
                        beginCrop(result.getData());  //  图库回调
                    }
                    break;
                case 100:
                    if (resultCode == RESULT_OK) {
                        beginCrop(mOutPutFileUri);
                    }
                    break;
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            beginCrop(mOutPutFileUri);
        }
    }

    private void beginCrop(Uri source) {
        String path = Environment.getExternalStorageDirectory().toString() + "/YaQi/Image";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "yaqi" + System.currentTimeMillis() + ".jpg");
        Uri destination = Uri.fromFile(file);
        // The crop is forced to a square of at most 280 by 280 pixels and written to a new
        // time-stamped file in the same folder; its result returns under Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().withMaxSize(280, 280).start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Decodes the cropped file from the output URI's path and shows it; save and onFinish
            // then use this new bitmap.
            bitmap = BitmapUtil.getImage(Crop.getOutput(result).getPath());
            photoView.setImageBitmap(bitmap);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onFinish() {
        if (isUpdate) {
            intent = new Intent();
            // The bitmap goes back as a Parcelable extra under the same key it arrived with.
            intent.putExtra("bitmap", bitmap);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name, so the two calls
        // must stay paired.
        MobclickAgent.onPageStart("更换头像");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更换头像");
        MobclickAgent.onPause(this);
    }
}
