/*
 * A screen for creating or editing one prescription: the user attaches up to five photos and a
 * title, then saves them to the server. Every photo shown in the grid is a JsonBean in one shared
 * LinkedList that always ends with a placeholder "add" entry. The camera or the gallery supplies a
 * bitmap, which is reduced and written as a JPEG, then put at the front of that list. In edit mode
 * only newly added files and the ids of deleted server photos are sent, so the list, the upload
 * list and the removed-id string must change together. After a successful post the fragment
 * broadcasts a change notice and closes.
 */
package com.talralin.market.fragment.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.GridViewForIn;
import com.handmark.pulltorefresh.library.ListViewForIn;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talralin.market.R;
import com.talralin.market.activity.CommonGoodActivity;
import com.talralin.market.activity.GalleryFileActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.bean.PrescriptionsBean;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.receiver.CartSocreOrderReceiver;
import com.talralin.market.view.PhotoPopupWindowPlus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;

/**
 * In edit mode, initWidget must run before the photo adapter draws, because it sets check_status,
 * rx_id and title from the intent extra.
 */
public class PrescriptionDetailFragment extends BaseFragment  {
    /**
     * Value stored as pic_big_url on the placeholder bean, so the adapter can tell the "add photo"
     * tile from a real photo.
     */
    public static final String ADD_FLAG = "add_flag";
    public static final String IS_ADD_PR = "isAdd";
    public static final String IS_SHOW_DRUGS = "isShowDrugs";
    /**
     * JsonBean key for a photo's local file path; only beans built from a camera or gallery pick
     * carry it.
     */
    public static final String ABS_PATH = "abspath";
    GridViewForIn qlk_id_prescription_photos;
    ListViewForIn qlk_id_prescription_listview;
    TextView qlk_id_prescription_count ;
    EditText qlk_id_prescription_detail_title ;
    Button qlk_id_prescription_detail_save ;
    TextView qlk_id_prescription_y_title;
    PrescriptionUpPhotoAdapter2 adapter ;
    PrescriptionAdapter prescriptionAdapter;

    /**
     * Grid data: photos first, with the placeholder always last, because every photo is inserted
     * with addFirst. The photo count is therefore always size minus one.
     */
    LinkedList<JsonBean> list ;
    /**
     * Only photos added during this visit; the edit request uploads just these files. Deleting a
     * photo removes its bean from here too, so a deleted new photo is never sent.
     */
    LinkedList<JsonBean> recoder_upload_list ;
    PrescriptionsBean bean_flag ;
    /**
     * Ids of deleted server photos, each followed by a comma, for example "12,15,". upLoadImage
     * strips the final comma before sending.
     */
    String img_ids ;
    String rx_id;
    /**
     * Original title from the intent; it stays null in add mode.
     */
    String title;

    public boolean isAddPrescription = false;
    public boolean isShowDrugs = false;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return init(inflater, R.layout.qlk_l_fragment_prescription_detail);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * The placeholder is appended first, and server snapshots are then pushed in front of it, so
     * the placeholder ends up last in both modes.
     */
    @Override
    public void initWidget() {
        isAddPrescription = myGetIntent().getBooleanExtra(IS_ADD_PR, false);
        isShowDrugs = myGetIntent().getBooleanExtra(IS_SHOW_DRUGS, false);
        bean_flag = new PrescriptionsBean();
        qlk_id_prescription_photos = getViewById(R.id.qlk_id_prescription_photos) ;
        qlk_id_prescription_count = getViewById(R.id.qlk_id_prescription_count) ;
        qlk_id_prescription_detail_title  = getViewById(R.id.qlk_id_prescription_detail_title) ;
        qlk_id_prescription_detail_save  = getViewById(R.id.qlk_id_prescription_detail_save) ;
        qlk_id_prescription_y_title = getViewById(R.id.qlk_id_prescription_y_title);
        qlk_id_prescription_listview = getViewById(R.id.qlk_id_prescription_listview);
        img_ids = "";
        list = new LinkedList<>();
        recoder_upload_list = new LinkedList<>();
        initPop();
        JsonBean bean = new JsonBean();
        bean.setString(bean_flag.pic_big_url,ADD_FLAG) ;
        list.add(bean) ;
        if (!isAddPrescription){
            Intent intent = myGetIntent();
            JsonBean jsonBean = (JsonBean) intent.getSerializableExtra(PrescriptionsFragment.PRESCRIPTION_DETAIL);
            // A checked prescription becomes read-only: saving and the title are disabled here,
            // and the adapter also hides the add tile and the delete marks.
            check_status = "1".equals(jsonBean.getString(bean_flag.is_check));
            if (check_status){
                qlk_id_prescription_detail_save.setEnabled(false);
                qlk_id_prescription_detail_save.setBackgroundColor(Color.LTGRAY);
                qlk_id_prescription_detail_title.setEnabled(false);
            }
            // addFirst reverses the server order, so with snapshots A, B the list becomes B, A,
            // placeholder.
            List<JsonBean> bean_list = jsonBean.getList(bean_flag.snapshoots);
            for (JsonBean sub_bean: bean_list) {
                list.addFirst(sub_bean) ;
            }
            rx_id = jsonBean.getString(bean_flag.rx_id);
            title = jsonBean.getString(bean_flag.title);

            // The drug list appears only when the caller asks for it and at least one drug exists;
            // otherwise both views keep their layout visibility.
            List<JsonBean> jsonBeanList = jsonBean.getList(bean_flag.drugs);
            if (jsonBeanList.size() > 0 && isShowDrugs){
                qlk_id_prescription_y_title.setVisibility(View.VISIBLE);
                qlk_id_prescription_listview.setVisibility(View.VISIBLE);
                prescriptionAdapter = new PrescriptionAdapter(getActivity(),jsonBeanList);
                qlk_id_prescription_listview.setAdapter(prescriptionAdapter);
            }
        }

        // The count excludes the placeholder; a fresh add screen shows zero.
        qlk_id_prescription_count.setText("已上传" +(list.size()-1)+"张 , 最多上传5张");
        qlk_id_prescription_detail_title.setText(title);

        adapter = new PrescriptionUpPhotoAdapter2( getActivity() , list ,MyApplication.base_imageloader ,null) ;
        setGridViewStyle(qlk_id_prescription_photos,false);
        qlk_id_prescription_photos.setAdapter(adapter);
        qlk_id_prescription_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The last grid position is the placeholder, so only taps on real photos open the
                // gallery.
                int count =  parent.getAdapter().getCount();
                if (count != position +1){
                    Intent intent = new Intent(getActivity(),GalleryFileActivity.class);

                    // The array holds every entry except the placeholder. A local photo passes its
                    // file path and a server photo passes its URL, so the gallery receives the
                    // same order as the grid.
                    String[] urls = new String[ list.size() -1];
                    for (int i = 0; i < list.size()-1; i++) {
                        JsonBean sub_bean = list.get(i);
                        MyApplication.base_logs.i(getActivity(),list.get(i).toString());
                        String res = sub_bean.getString(ABS_PATH) ;
                        if (res == null){
                            urls[i] = sub_bean.getString(bean_flag.pic_big_url);
                        }else {
                            urls[i] = sub_bean.getString(ABS_PATH);
                        }
                    }
                    intent.putExtra(MyConfig.GALLERY_URLS, urls);
                    intent.putExtra(MyConfig.GALLERY_CURRENT_POSITION, position);
                    startActivity(intent);
                }
            }
        });
    }
    PhotoPopupWindowPlus pop ;
    /**
     * Builds the photo source popup. Both the camera and album choices check the five-photo limit
     * before launching their picker.
     */
    public void initPop(){
        pop = new PhotoPopupWindowPlus(getActivity() , LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        pop.setTvPopNetPrescriptionVisiable(false);
        if (isAddPrescription){
            pop.setTvPopNetPrescriptionVisiable(false);
        }
        pop.setOnPhotoPopupItemClickListener(new PhotoPopupWindowPlus.onPhotoPopupItemClickListener() {
            @Override
            public void onPhotoUpload() {
                if (!checkNum()){
                    getTakePhoto();
                }else {
                    MyApplication.base_logs.shortToast("最多只能上传5张") ;
                }
            }

            @Override
            public void onNetPrescription() {

            }

            @Override
            public void onLocalAlbum() {
                if (!checkNum()){
                    getLocalPhoto();
                }else {
                    MyApplication.base_logs.shortToast("最多只能上传5张") ;
                }
            }

            @Override
            public void onCancel() {
                pop.dismiss();
            }
        });
    }
    public void showPop(){
        pop.showAtLocation((View)qlk_id_prescription_count.getParent(), Gravity.BOTTOM, 0, 0);
    }
    /**
     * True once the list holds six beans (five photos plus the placeholder). With four photos the
     * size is five, so a fifth photo may still be added.
     */
    public boolean checkNum(){
        return list.size()>5?true:false;
    }
    @Override
    public void listener() {
        qlk_id_prescription_detail_save.setOnClickListener(this);
    }

    /**
     * Set only in edit mode from is_check equal to "1"; otherwise it stays false and editing is
     * allowed.
     */
    public boolean check_status ;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qlk_id_prescription_detail_save:
                // Size below two means only the placeholder is left. When no server photo was
                // deleted either, there is nothing to submit.
                if (list.size()<2 && "".equals(img_ids)){
                    MyApplication.base_logs.shortToast("请提交处方单");
                }else if (recoder_upload_list.size()<1 && "".equals(img_ids) && qlk_id_prescription_detail_title.getText().toString().trim().equals(title)){
                    MyApplication.base_logs.shortToast("您未做任何修改");
                }else {
                    // A new prescription sends every local file; an edit sends only the changes,
                    // identified by rx_id.
                    if (isAddPrescription){
                        requestLoadPrescription();
                    }else {
                        upLoadImage();
                    }
                }
                break;
        }
    }
    @Override
    public void noNetRefresh() {

    }
    /**
     * 上传处方
     */
    private void requestLoadPrescription() {
        // Posts a new prescription with its files and title, then broadcasts a change and closes
        // the screen on success.
        RequestParams params = new RequestParams();
        int i = 1 ;
        try {
            // Files are numbered files1, files2 and so on in grid order, newest first. The
            // placeholder has no path and is skipped, so the numbering has no gaps.
            for (JsonBean bean : list){
                if ( bean.getString(ABS_PATH) != null && !"".equals(bean.getString(ABS_PATH))){
                    params.put("files"+i, new File(bean.getString(ABS_PATH)));
                    i++ ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        params.put("type", "1");
        params.put("user_id", getUserId());
        // An empty title is replaced by a fixed default name. Only this path does that; the edit
        // request sends the title as typed.
        if ("".equals(qlk_id_prescription_detail_title.getText().toString())){
            params.put("title", "未知处方单");
        }else {
            params.put("title", qlk_id_prescription_detail_title.getText().toString());
        }
        MyConfig.refreshNotNullURL( getActivity() , MyConfig.PRESCRIPTION_UPLOAD_API);
        MyHttpAsyn.post(true,getActivity(), MyConfig.PRESCRIPTION_UPLOAD_API, params, new MyHttpResponseHandler(null){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // result is read after the parent handler has processed the response; the
                // broadcast and finish run only when it is true.
                if (result){
                    //通知处方列表页面,更新它的数据
                    mySendBroadcastReceiver(CartSocreOrderReceiver.PRESCRIPTION_CHANGED_ACTION,
                            CartSocreOrderReceiver.COMMAND_KEY,
                            CartSocreOrderReceiver.COMMAND_VALUE_PRESCRIPTION_CHANGED);
                    finish();
                }
            }
        });
    }
    /**
     * 删除rx
     */
    public void requestDeleteRx() {
        // Deletes the prescription identified by rx_id, so it needs edit mode, where rx_id is set.
        // On success it shows a toast, broadcasts and closes.
        RequestParams params = new RequestParams();
        params.put("user_id", getUserId());
        params.put("rx_id",rx_id);
        MyConfig.refreshNotNullURL( getActivity() , MyConfig.PRESCRIPTION_DELETE_API);
        MyHttpAsyn.post(true,getActivity(), MyConfig.PRESCRIPTION_DELETE_API, params, new MyHttpResponseHandler(null){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (result){
                    //通知处方列表页面,更新它的数据
                    MyApplication.base_logs.shortToast("删除成功");
                    mySendBroadcastReceiver(CartSocreOrderReceiver.PRESCRIPTION_CHANGED_ACTION,
                            CartSocreOrderReceiver.COMMAND_KEY,
                            CartSocreOrderReceiver.COMMAND_VALUE_PRESCRIPTION_CHANGED);
                    finish();
                }
            }
        });
    }
    /**
     * 上传编辑处方
     */
    public void upLoadImage(){
        // Sends an edit: the new files, the removed server photo ids, the prescription id as
        // pre_id, and the current title.
        RequestParams params = new RequestParams();
        int i = 1 ;
        try {
            for (JsonBean bean : recoder_upload_list){
                if ( bean.getString(ABS_PATH) != null && !"".equals(bean.getString(ABS_PATH))){
                    params.put("files"+i, new File(bean.getString(ABS_PATH)));
                    i++ ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        // Trims the trailing comma: "12,15," gives lastIndexOf 5 and sends "12,15". When nothing
        // was deleted, img_ids is empty, lastIndexOf is -1, and img_ids is left out.
        if (img_ids.lastIndexOf(",")>0){
            params.put("img_ids", img_ids.substring(0, img_ids.lastIndexOf(",")));
        }
        params.put("type", "1");
        params.put("pre_id", rx_id);
        params.put("user_id", getUserId());
        params.put("title",qlk_id_prescription_detail_title.getText().toString());
        MyConfig.refreshNotNullURL( getActivity() , MyConfig.PRESCRIPTION_UPDATE_API);
        MyHttpAsyn.post(true,getActivity(), MyConfig.PRESCRIPTION_UPDATE_API, params, new MyHttpResponseHandler(null){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (result){
                    //通知处方列表页面,更新它的数据
                    mySendBroadcastReceiver(CartSocreOrderReceiver.PRESCRIPTION_CHANGED_ACTION,
                            CartSocreOrderReceiver.COMMAND_KEY,
                            CartSocreOrderReceiver.COMMAND_VALUE_PRESCRIPTION_CHANGED);
                    finish();
                }
            }
        });
    }
    /**
     * Called once a picked or captured image has been written to disk. The file URI is used for
     * grid display, and the absolute path marks the bean for upload.
     */
    private void showAdd(File file){
        JsonBean bean = new JsonBean() ;
        bean.setString(bean_flag.pic_big_url,Uri.fromFile(file).toString());
        bean.setString(ABS_PATH , file.getAbsolutePath());
        // Inserted at the front of both lists, so the placeholder stays last and new uploads are
        // ordered newest first.
        list.addFirst(bean);
        recoder_upload_list.addFirst(bean) ;
        adapter.update(list);
        // Resetting the adapter redraws the grid with the changed list and count.
        qlk_id_prescription_photos.setAdapter(adapter);
        qlk_id_prescription_count.setText("已上传" + (list.size() - 1) + "张 , 最多上传5张");
        MyApplication.base_logs.shortDebugToast(Uri.fromFile(file).toString());
    }

    /**
     * The chosen image returns through onActivityResult with LOCAL_IMAGE_REQUEST_CODE and arrives
     * as a content URI in the result data.
     */
    private void getLocalPhoto() {
        Intent intentFromLocal = new Intent();
        intentFromLocal.setType("image/*");
        intentFromLocal.setAction(Intent.ACTION_GET_CONTENT);
        intentFromLocal.addCategory(Intent.CATEGORY_OPENABLE);
        myStartActivityForResult(intentFromLocal, LOCAL_IMAGE_REQUEST_CODE);
    }



    /**
     * Folder on external storage that holds the reduced JPEGs; it is created on first use.
     */
    public File createDir(){
        File dir = new File(Environment.getExternalStorageDirectory()+"/qlk_market_2_0/qlk_prescription");
        if (!dir.exists()){
            dir.mkdirs();
        }
        return dir ;
    }



    //拍照的标识
    public static final int CAMERA_REQUEST_CODE = 0;
    //相册选取的标识
    public static final int LOCAL_IMAGE_REQUEST_CODE = 1;
    //用于保存拍照图片的文件
    public File temp_photo_file;
    public String getTime(){
        // Timestamp with one-second resolution for the file name. HH is the 24-hour clock field.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Needs mounted external storage. The camera writes into a fresh empty file with a random UUID
     * name in the storage root, which onActivityResult reads back through temp_photo_file.
     */
    private void getTakePhoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //调用android自带的照相机
            //用于保存调用相机拍照后所生成的文件
            temp_photo_file = new File(Environment.getExternalStorageDirectory(), UUID.randomUUID().toString());
            if (!temp_photo_file.exists()){
                try {
                    temp_photo_file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.base_logs.shortToast("创建文件失败");
                    return ;
                }
            }
            // With EXTRA_OUTPUT set, the camera saves to this file, and the result intent is not
            // relied on; the camera branch below reads only temp_photo_file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp_photo_file));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);
            myStartActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            MyApplication.base_logs.shortToast("请插入sd卡");
        }
    }

    /**
     * Both sources are turned into a reduced bitmap and passed to getImage, which writes the JPEG
     * that is actually uploaded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture is ignored, but for the capture its empty file is deleted.
        if (resultCode == Activity.RESULT_OK){
            Uri uri = null ;
            Bitmap bmp = null ;
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        uri = Uri.fromFile(temp_photo_file);
                        bmp = getBitmapFromUriLarge( uri );
                        if (bmp == null){
                            // An unreadable capture file is deleted at once, so no empty UUID file
                            // is left in the storage root.
                            temp_photo_file.delete();
                            MyApplication.base_logs.shortToast("获取图片失败,请重试");
                            break;
                        }
                        getImage(bmp);
                    } else {
                        MyApplication.base_logs.shortToast("未找到存储卡，无法存储照片！");
                    }
                    break;
                case LOCAL_IMAGE_REQUEST_CODE:
                    if (data != null) {
                        // The gallery branch reads the URI from the result data and does nothing
                        // when that data is null.
                        uri = data.getData();
                        bmp = getBitmapFromUriLarge( uri );
                        if (bmp == null){
                            MyApplication.base_logs.shortToast("获取图片失败,请重试");
                            break;
                        }
                        getImage(bmp);
                    }
                    break;
            }
        } else if (requestCode == CAMERA_REQUEST_CODE && temp_photo_file != null) {
            temp_photo_file.delete();
        }
    }

    private Bitmap getBitmapFromUri(Uri uri){
        Bitmap bmp = null;
        try {
            bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Decodes in two passes: the first reads only the size, and the second decodes with a sample
     * size that brings the longest side near 200 pixels. Returns null when the size cannot be read
     * or any step throws.
     */
    public Bitmap getBitmapFromUriLarge(Uri uri){
        Bitmap resizedBitmap = null;

        InputStream stream = null;
        try {
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight
            // are filled, so the stream must be opened again for the real decode.
            options1.inJustDecodeBounds = true;
            options1.inPreferredConfig =  Bitmap.Config.RGB_565;
            options1.inPurgeable = true;
            options1.inInputShareable = true;
            stream = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options1);
            stream.close();
            // outWidth and outHeight stay -1 when the content is not a decodable image, which is
            // reported as null.
            if (options1.outWidth!=-1 && options1.outHeight!=-1){
                double maxLength = 0.0 ;
                if (options1.outHeight > options1.outWidth){
                    maxLength = options1.outHeight ;
                }else{
                    maxLength = options1.outWidth ;
                }
                double scale = 1;
                // Example: 4000 by 3000 gives maxLength 4000 and scale 20. An image whose longest
                // side is 200 or less keeps scale 1 and is decoded at full size.
                if (maxLength > 200){
                    scale = maxLength / 200;
                }
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                // Math.round(20.0) gives 20, so every 20th pixel is sampled. The Android decoder
                // rounds a non-power-of-two sample size down to a power of two, here 16.
                options2.inSampleSize = (int) Math.round(scale) > 1 ? (int) Math.round(scale) : 1;
                options2.inJustDecodeBounds = false;
                options2.inPreferredConfig =  Bitmap.Config.RGB_565;
                options2.inPurgeable = true;
                options2.inInputShareable = true;
                // A second stream is needed because the bounds pass has consumed and closed the
                // first.
                stream = getActivity().getContentResolver().openInputStream(uri);
                resizedBitmap = BitmapFactory.decodeStream(stream, null, options2);
                stream.close();
            }else{
                return null ;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null ;
        } finally {
            if (stream != null){
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return resizedBitmap;
    }

    /*
        create pic from bitmap
     */
    private void getImage(Bitmap bmp){
        // Writes the bitmap as a JPEG into the app folder, named with a second-resolution
        // timestamp, and then adds it to the grid. Any exception is only printed, so the photo is
        // then not added.
        FileOutputStream fos = null ;
        try {
            File temp = null ;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果sdcard存在则获取根
                // The camera's UUID file is no longer needed once its bitmap is decoded. This also
                // removes any earlier capture file left behind before a gallery pick.
                if (temp_photo_file != null && temp_photo_file.exists()
                        ){
                    temp_photo_file.delete() ;
                }
                temp = new File(createDir() , "qlk"+ getTime()+ ".jpg" );
            } else {
                MyApplication.base_logs.shortToast("未检测到SD卡");
                return;
            }
            fos = new FileOutputStream(temp);
            // The output is always 700 by 700 pixels at JPEG quality 86, whatever the source's
            // size or aspect ratio.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, 700, 700, true);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 86, fos);
            fos.close();
            showAdd(temp);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos !=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds one grid tile per bean in the shared list. Its list field points to the same
     * LinkedList as the fragment's, because both the constructor and update receive that object.
     */
    public class PrescriptionUpPhotoAdapter2 extends BaseAdapter {
        private Context context ;
        private List<JsonBean> list ;
        private ViewHolder holder;
        private JsonBean bean;
        private ImageLoader imageloader;
        private DisplayImageOptions options;
        private ScrollListener listener;

        public List<JsonBean> getList() {
            return list;
        }
        /**
         * Replaces the reference only; the grid sees the change when the fragment resets the
         * adapter.
         */
        public void update (List<JsonBean> list){
            this.list = list ;
        }

        public PrescriptionUpPhotoAdapter2(Context context , List<JsonBean> list, ImageLoader imageloader, ScrollListener listener) {
            this.list = list;
            this.context = context;
            this.listener = listener;
            this.options = ImageLoaderHelper.getDisplayImageOptions();
            this.imageloader = imageloader;
        }
        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }
        @Override
        public Object getItem(int i) {
            return list != null ? list.get(i) : null;
        }
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // bean and holder are adapter-wide fields, overwritten on each getView call.
            bean = list.get(i);
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.prescription_details_item, null);
                holder.prescription_photo_iv = (ImageView) view.findViewById(R.id.prescription_photo_iv);
                holder.prescription_photo_check_iv = (ImageView) view.findViewById(R.id.prescription_photo_check_iv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The delete mark keeps its own position, so its click handler finds the right bean
            // even after the view is recycled.
            holder.prescription_photo_check_iv.setTag(Integer.valueOf(i));
            // With five photos the placeholder sits at position 5 and is hidden here. Its branch
            // below never makes it visible again, so the add tile disappears at the limit.
            if (i < 5) {
                holder.prescription_photo_iv.setVisibility(View.VISIBLE);
            } else {
                holder.prescription_photo_iv.setVisibility(View.GONE);
            }


            String[] urls = holder.getUrl(i) ;
            ImageView[] imageViews = holder.getImageView() ;
            int count = holder.getCount() ;
            for (int j = 0; j < count; j++) {
                final String url = urls[j];
                final ImageView imageView = imageViews[j] ;
                // The placeholder shows the plus icon, which opens the source popup; a read-only
                // prescription shows neither the icon nor the popup.
                if (ADD_FLAG.equals(url)){
                    holder.prescription_photo_check_iv.setVisibility(View.GONE);
                    if (check_status){
                        holder.prescription_photo_iv.setVisibility(View.GONE);
                    }else {
                        holder.prescription_photo_iv.setImageDrawable(getResources().getDrawable(R.drawable.prescription_plus));
                        holder.prescription_photo_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The keyboard is hidden only when some view has focus and a
                                // window token. With no focus, the input method is left as it is.
                                if (getActivity().getCurrentFocus() == null || getActivity().getCurrentFocus().getWindowToken() == null)
                                {
                                    // 当前 Activity 上未检测到焦点控件
                                    // 不关闭输入法，以保证在 PopupWindow 弹出时输入法依旧可见。
                                }
                                else
                                {
                                    // 检测到焦点控件，则正常关闭输入法
                                    InputMethodManager manager = (InputMethodManager)qlk_id_prescription_detail_title.getContext()
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    manager.hideSoftInputFromWindow(
                                            getActivity().getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS
                                    );
                                }
                                pop.showAtLocation((View) holder.prescription_photo_check_iv.getParent(), Gravity.BOTTOM, 0, 0);
                            }
                        });
                    }
                }else {
                    // A real photo is loaded by URL, either a server URL or a file URI from
                    // showAdd. Its delete mark appears only while editing is allowed.
                    holder.prescription_photo_iv.setVisibility(View.VISIBLE);
                    imageloader.displayImage(url, imageView, options);
                    if (check_status){
                        holder.prescription_photo_check_iv.setVisibility(View.GONE);
                    }else {
                        holder.prescription_photo_check_iv.setVisibility(View.VISIBLE);
                    }
                    holder.prescription_photo_check_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position comes from the tag set in getView, not from the
                            // captured index.
                            Integer position = (Integer) view.getTag();
                            String name ;
                            // If reading pic_id as a string throws, it is read as an int and
                            // converted to text.
                            try {
                                name = list.get(position).getString(bean_flag.pic_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                                name = list.get(position).getInt(bean_flag.pic_id)+"";
                            }
                            // Only a non-empty id is recorded for removal on the server. Beans
                            // made by showAdd set no pic_id.
                            if (name != null && !"".equals(name)){
                                img_ids +=name +",";
                            }
                            // The same bean leaves both lists, so a deleted new photo is neither
                            // shown nor uploaded, and the count text drops by one.
                            JsonBean removed = list.get(position);
                            list.remove(removed);
                            recoder_upload_list.remove(removed);
                            adapter.update(list);
                            qlk_id_prescription_photos.setAdapter(adapter);
                            qlk_id_prescription_count.setText("已上传" + (list.size() - 1) + "张 , 最多上传5张");
                        }
                    });
                }
            }

            return  view;
        }
        /**
         * Each tile has a single image view, so getUrl and getImageView return one-element arrays
         * and getCount is 1.
         */
        public class ViewHolder implements ISlideLoadHolder {
            public ImageView prescription_photo_iv;
            public ImageView prescription_photo_check_iv;


            @Override
            public ImageView[] getImageView() {
                return new ImageView[]{prescription_photo_iv};
            }

            @Override
            public String[] getUrl(int position) {
                // Reads from the adapter's list, which is the fragment's shared list.
                return new String[] {
                        list.get(position).getString(bean_flag.pic_big_url)
                };
            }

            @Override
            public int getCount() {
                return getImageView()==null? 0 : getImageView().length;
            }
        }
    }


    /**
     * Lists the prescription's drugs by goods_name; tapping a name opens that product's detail
     * page.
     */
    class PrescriptionAdapter extends BaseAdapter implements View.OnClickListener {
        LayoutInflater layoutInflater;
        List<JsonBean> goodsList;

        public PrescriptionAdapter(Context ctx,List<JsonBean> goodsList) {
            layoutInflater   = LayoutInflater.from(ctx);
            this.goodsList = goodsList;
        }
        @Override
        public int getCount() {
            return goodsList != null ? goodsList.size() : 0;
        }

        public void updateData(List<JsonBean> goodsList){
            this.goodsList = goodsList;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.prescription_details_lv_item, null);
                textView = (TextView) convertView.findViewById(R.id.prescription_goods_name);
                convertView.setTag(textView);
            }else
            {
                textView = (TextView) convertView.getTag();
            }
            JsonBean jsonBean = goodsList.get(position);

            textView.setText(jsonBean.getString("goods_name"));

            // The row's bean is stored on the text view so the shared click handler can recover
            // which product was tapped.
            textView.setTag(jsonBean);

            textView.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.prescription_goods_name:
                    JsonBean item =  (JsonBean)view.getTag();
                    MyConfig.refreshNotNullURL(getActivity(), MyConfig.DETAIL_GOODS);
                    Intent intent = new Intent(getActivity(), CommonGoodActivity.class);

                    // An activity_id that is null, empty or "0" opens the plain goods detail with
                    // goods_id only. Any other value opens the special detail with activity_id and
                    // goods_id, in that key order.
                    String activity_id = item.getString("activity_id");
                    String requestKey[];
                    String requestValue[];
                    if ("".equals(activity_id) || activity_id == null || "0".equals(activity_id)){
                        requestKey = new String[]{"goods_id"};
                        requestValue = new String[]{"" + item.getString("goods_id")};
                        intent.putExtra(CommonGoodActivity.GOODS_URL, MyConfig.DETAIL_GOODS);
                    }else {
                        requestKey = new String[]{"activity_id","goods_id"};
                        requestValue = new String[]{"" + item.getString("activity_id"), "" + item.get("goods_id")};
                        intent.putExtra(CommonGoodActivity.GOODS_URL,MyConfig.DETAIL_SPECIAL);
                    }
                    // Key and value arrays are parallel: index 0 of one pairs with index 0 of the
                    // other.
                    intent.putExtra(CommonGoodActivity.REQUEST_KEY, requestKey);
                    intent.putExtra(CommonGoodActivity.REQUEST_VALUE, requestValue);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
