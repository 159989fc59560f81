/*
 * Shows and edits the stored user's profile (portrait, name, gender, birthday, province and city),
 * first loaded from UserInfo when the screen is created. Each row opens a dialog or picker.
 * Confirming it writes the new value into a field or text view and calls updateData, which posts
 * the whole profile with an MD5 sign to the server. A new portrait comes from the camera or the
 * album, passes through Crop and handleCrop, or comes back from DataImageActivity under request
 * 202. Each route ends in the shared bitmap field and an upload. Storage and camera permission
 * checks in initData come before the picture dialog.
 */
package com.vellatra.credit.ui.my;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.credit.R;
import com.vellatra.credit.db.UserInfo;
import com.vellatra.credit.model.User;
import com.vellatra.credit.okhttp.OkHttpUtils;
import com.vellatra.credit.okhttp.callback.JSONCallBack;
import com.vellatra.credit.ui.GestureActivity;
import com.vellatra.credit.utils.BitmapUtil;
import com.vellatra.credit.utils.LoadDialog;
import com.vellatra.credit.utils.LogUtil;
import com.vellatra.credit.utils.MD5;
import com.vellatra.credit.utils.ToastUtil;
import com.vellatra.credit.widget.city.CityPicker;
import com.vellatra.credit.widget.crop.Crop;
import com.vellatra.credit.widget.round.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class DataActivity extends GestureActivity implements View.OnClickListener {

    private ImageView ivBack;
    private RoundedImageView ivPortrait;
    private RelativeLayout rlPortrait, rlName, rlSex, rlBirthday, rlAddress;
    private TextView tvTitle, tvName, tvSex, tvBirthday, tvAddress;

    /**
     * Portrait picked, cropped or returned in this session; it stays null until then. While it is
     * null, updateData sends an empty pic, and the viewer and save actions load user.getPic()
     * through Glide instead.
     */
    private Bitmap bitmap;
    /**
     * MediaStore row that the camera writes into. onPhotoTaken crops it on success and deletes it
     * on cancel.
     */
    private Uri mOutPutFileUri;
    private LoadDialog dialog;
    private UserInfo userInfo;
    private User user;
    /**
     * Kept as a field so that the asynchronous Glide callback in onClick can fill and launch the
     * same intent.
     */
    private Intent intent;
    /**
     * Position in the showSex list: 0 for the first entry, 1 for the second.
     */
    private int sexIndex;

    /**
     * Working copies of the profile values. The dialogs overwrite them and updateData sends them;
     * the name is read from tvName instead.
     */
    private String birthday, city, sex, province, mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rlPortrait = (RelativeLayout) findViewById(R.id.rlData_portrait);
        rlName = (RelativeLayout) findViewById(R.id.rlData_name);
        rlSex = (RelativeLayout) findViewById(R.id.rlData_sex);
        rlBirthday = (RelativeLayout) findViewById(R.id.rlData_birthday);
        rlAddress = (RelativeLayout) findViewById(R.id.rlData_address);
        tvName = (TextView) findViewById(R.id.tvData_name);
        tvSex = (TextView) findViewById(R.id.tvData_sex);
        tvBirthday = (TextView) findViewById(R.id.tvData_birthday);
        tvAddress = (TextView) findViewById(R.id.tvData_address);
        ivPortrait = (RoundedImageView) findViewById(R.id.ivData_portrait);

        userInfo = new UserInfo(this);
        user = userInfo.getUser();
        tvAddress.setText(user.getProvince() + " " + user.getCity());
        tvName.setText(user.getName());
        ivPortrait.setImageBitmap(user.getPortrait());
        sex = user.getGender();
        tvSex.setText(sex);
        mobile = user.getMobile();

        // Only this exact gender literal selects index 0; any other stored value preselects the
        // second choice in showSex.
        if (sex.equals("男"))
            sexIndex = 0;
        else
            sexIndex = 1;

        city = user.getCity();
        province = user.getProvince();
        birthday = user.getBirth();
        tvBirthday.setText(birthday);

        tvTitle.setText(R.string.My);
        ivBack.setOnClickListener(this);
        rlPortrait.setOnClickListener(this);
        rlName.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlBirthday.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        ivPortrait.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlData_portrait:
                initData();
                break;
            case R.id.rlData_name:
                showName();
                break;
            case R.id.rlData_sex:
                showSex();
                break;
            case R.id.rlData_birthday:
                showBirthday();
                break;
            case R.id.rlData_address:
                showAddress();
                break;
            case R.id.ivData_portrait:
                // With no bitmap from this session, the portrait is fetched from user.getPic()
                // asynchronously, so DataImageActivity starts only after Glide delivers it. The
                // result comes back under request 202.
                intent = new Intent(DataActivity.this, DataImageActivity.class);
                if (bitmap == null) {
                    Glide.with(this).load(user.getPic()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            intent.putExtra("bitmap", resource);
                            startActivityForResult(intent, 202);
                        }
                    });
                } else {
                    intent.putExtra("bitmap", bitmap);
                    startActivityForResult(intent, 202);
                }
                break;
        }
    }

    /**
     * 获取相机和存储器权限
     */
    private void initData() {
        // The storage branch runs only when neither storage permission is granted. Otherwise the
        // camera permission is checked, and the picture dialog opens only once the camera is also
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //再次询问改权限时回调
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The rationale check is true after an earlier denial. The Snackbar stays until
                // the user taps confirm, which asks for both storage permissions again under
                // request code 1.
                Snackbar.make(ivPortrait, "上传头像需要获得存储卡权限", Snackbar.LENGTH_INDEFINITE).setAction(R.string.Confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ActivityCompat.requestPermissions(DataActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                    }
                }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //再次询问改权限时回调
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    // Same pattern for the camera, under request code 2.
                    Snackbar.make(ivPortrait, "获得相机权限", Snackbar.LENGTH_INDEFINITE).setAction(R.string.Confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(DataActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                        }
                    }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
                }
            } else
                showPortrait();
        }
    }

    /**
     * 处理拍照、相册、裁剪及DataImageActivity返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera route (100) is handled in both branches because a capture that writes to
        // EXTRA_OUTPUT may return no data intent. The other requests need data to read the URI,
        // error or bitmap.
        if (data != null) {
            switch (requestCode) {
                case 100:
                    onPhotoTaken(resultCode);
                    break;
                case Crop.REQUEST_PICK://获取相册后图片后回调
                    if (resultCode == RESULT_OK) {
                        Uri source = data.getData();
                        beginCrop(source);
                    }
                    break;
                case Crop.REQUEST_CROP://裁剪后回调
                    handleCrop(resultCode, data);
                    break;
                case 202:
                    // Request 202 brings back a bitmap from DataImageActivity. It replaces the
                    // portrait and is uploaded at once, whatever the result code.
                    bitmap = (Bitmap) data.getParcelableExtra("bitmap");
                    ivPortrait.setImageBitmap(bitmap);
                    updateData();
                    break;
            }
        } else {
            if (requestCode == 100) {
                onPhotoTaken(resultCode);
            }
        }
    }

    // 拍照返回: 成功则裁剪, 取消则删除预先插入的空图片记录
    private void onPhotoTaken(int resultCode) {
        // On success the row filled by the camera becomes the crop source. On cancel the empty row
        // inserted by doTakePhoto is removed, so it is not left in the gallery.
        if (resultCode == RESULT_OK)
            beginCrop(mOutPutFileUri);
        else if (mOutPutFileUri != null)
            getContentResolver().delete(mOutPutFileUri, null, null);
    }

    private void beginCrop(Uri source) {
        // Each crop writes to a new timestamped file from saveFile, so earlier outputs are not
        // overwritten.
        Uri destination = Uri.fromFile(saveFile());
        // The crop is forced square and at most 280×280. Its result returns to onActivityResult
        // under Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().withMaxSize(280, 280).start(DataActivity.this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // The cropped file is decoded into the shared bitmap, shown, and uploaded as base64 by
            // updateData. A cancelled crop matches neither branch and changes nothing.
            bitmap = BitmapUtil.getImage(Crop.getOutput(result).getPath());
            ivPortrait.setImageBitmap(bitmap);
            updateData();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示拍照对话框
     */
    private void showPortrait() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.UploadPicture);
        // Item positions are fixed: 0 opens the camera, 1 opens the album through Crop (result
        // under Crop.REQUEST_PICK), and 2 saves the current portrait to the gallery.
        builder.setItems(new String[]{getString(R.string.TakingPictures), getString(R.string.PhotoAlbum), getString(R.string.SavePicture)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        doTakePhoto();
                        break;
                    case 1:
                        Crop.pickImage(DataActivity.this);
                        break;
                    case 2:
                        // Saving uses the session bitmap when there is one. Otherwise it downloads
                        // the stored portrait first, and the toast appears only after the download
                        // completes.
                        if (bitmap == null) {
                            Glide.with(DataActivity.this).load(user.getPic()).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    BitmapUtil.saveImageToGallery(DataActivity.this, resource);
                                    Toast.makeText(getApplicationContext(), R.string.ImagesSavedSuccessfully, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            BitmapUtil.saveImageToGallery(DataActivity.this, bitmap);
                            Toast.makeText(getApplicationContext(), R.string.ImagesSavedSuccessfully, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private File saveFile() {
        // A directory under external storage is created on demand. The file name carries the
        // current time in milliseconds, for example yaqi1700000000000.jpg.
        String path = Environment.getExternalStorageDirectory().toString() + "/YaQi/Image";
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        file = new File(file, "yaqi" + System.currentTimeMillis() + ".jpg");
        return file;
    }

    private void showSex() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Sex);
        // A one-element array, because the anonymous listener can only capture a final reference
        // but must record the choice. Cancel leaves sexIndex unchanged.
        final int[] index = new int[]{sexIndex};
        final String[] strings = new String[]{getString(R.string.Male), getString(R.string.Female)};
        builder.setSingleChoiceItems(strings, sexIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                index[0] = i;
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Example: the dialog opens on index 1, the user taps entry 0 and confirms. tvSex
                // and sex become the localized first string, sexIndex becomes 0, and that string
                // is sent as gender.
                int selected = index[0];
                tvSex.setText(strings[selected]);
                sexIndex = selected;
                sex = strings[selected];
                dialogInterface.dismiss();
                updateData();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void showName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.UpdateName);
        final View view = LayoutInflater.from(this).inflate(R.layout.view_edit, null, false);
        builder.setView(view);

        final EditText edit = (EditText) view.findViewById(R.id.vEdit);
        edit.setText(tvName.getText());
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Valid lengths are 2 to 20 characters inclusive. A one-letter name only shows a
                // toast, and the dialog still closes with the old name kept.
                if (edit.length() < 2 || edit.length() > 20) {
                    ToastUtil.showInfo(getApplicationContext(), "请输入2 ~ 20 大小之间的中英文");
                } else {
                    // tvName is the only place the name is held; updateData reads it back from
                    // here.
                    tvName.setText(edit.getText());
                    updateData();
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void showBirthday() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.view_date, null, false);
        builder.setView(view);

        final DatePicker date = (DatePicker) view.findViewById(R.id.datePicker);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // DatePicker months start at zero, so one is added. Year 1990, month index 2, day
                // 5 gives "1990-03-05".
                int month = date.getMonth() + 1;
                int day = date.getDayOfMonth();
                birthday = date.getYear() + "-" + add0(month) + "-" + add0(day);
                tvBirthday.setText(birthday);
                updateData();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private String add0(int i) {
        // Pads single digits to two places: 7 becomes "07", 12 stays "12".
        String s = i + "";
        if (i < 10)
            s = "0" + i;
        return s;
    }

    private void showAddress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.SelectTheAddress);
        View view = LayoutInflater.from(this).inflate(R.layout.view_city, null, false);
        builder.setView(view);
        final CityPicker cityPicker = (CityPicker) view.findViewById(R.id.vCity);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The picker's selection lists the province first and the city second.
                ArrayList<String> arrayList = cityPicker.getSelect();
                province = arrayList.get(0);
                city = arrayList.get(1);
                tvAddress.setText(arrayList.get(0) + " " + arrayList.get(1));
                updateData();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Every edit resends the complete profile, not just the changed field, so all fields must hold
     * current values before this is called.
     */
    private void updateData() {
        String name = tvName.getText().toString();
        String pic = "";
        if (bitmap != null)
            pic = BitmapUtil.imgToBase64(null, bitmap);

        // The sign is the MD5 of the values joined in a fixed order (birthday, city, sex, mobile,
        // name, province, then a constant), which differs from the parameter order below. A null
        // field joins as the text "null". The pic value is not part of the sign.
        String sign = MD5.stringToMD5(birthday + city + sex + mobile + name + province + "SIGN_SALT_PLACEHOLDER");

        // LinkedHashMap keeps the form fields in insertion order.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("mobile", mobile);
        param.put("gender", sex);
        param.put("name", name);
        param.put("province", province);
        param.put("city", city);
        param.put("pic", pic);
        param.put("birth", birthday);
        param.put("sign", sign);
        param.put("action", "ModifyInfo");

        // The request is tagged with this activity.
        OkHttpUtils
                .post()
                .url("https://service.example/api/GetInfo.aspx?")
                .params(param)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // One LoadDialog is created lazily and reused across uploads. It is shown
                        // before the request and dismissed in onAfter.
                        if (dialog == null)
                            dialog = new LoadDialog();
                        dialog.show(getSupportFragmentManager(), "Loading");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (dialog != null)
                            dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showInfo(getApplicationContext(), "网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A ret of "1" counts as success and its msg is only logged. Any other
                            // ret shows the server's msg, and a missing key lands in the
                            // JSONException handler.
                            if (response.getString("ret").equals("1")) {
                                LogUtil.d(response.getString("msg"));
                            } else {
                                ToastUtil.showInfo(getApplicationContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void doTakePhoto() {
        try {
            // Inserting an empty JPEG row first yields a content URI for the camera to fill. A
            // failure anywhere here, including launching the camera, ends in the toast.
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            mOutPutFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePhoto(100, mOutPutFileUri);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showInfo(getApplicationContext(), "无法打开相机");
        }
    }

    private void takePhoto(int requestCode, Uri outputFileUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app write to the MediaStore URI passed as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (outputFileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the analytics page start and end pair up.
        MobclickAgent.onPageStart("个人信息");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人信息");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void doFinish() {
        finish();
    }

    /**
     * No action is taken for this GestureActivity hook on this screen.
     */
    @Override
    protected void doRight() {

    }
}
