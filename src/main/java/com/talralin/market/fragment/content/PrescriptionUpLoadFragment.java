/*
 * Lets the user collect prescription photos from the camera, the device gallery or earlier
 * uploaded prescriptions, shows them in a grid, uploads them and then opens order confirmation.
 * All three sources feed one LinkedList of JsonBean items that the inner adapter shares. New
 * photos are pushed to the front, and a placeholder bean whose PIC_URL equals ADD_FLAG stays last
 * and draws the plus button. Camera and gallery images are decoded small, rescaled and rewritten
 * as JPEG files through getBitmapFromUriLarge, getImage and showAdd, while server snapshots are
 * merged in onActivityResult with back_flag set. On submit, upLoadImage sends new files as
 * multipart parts and existing snapshots by id, then forwards the cart ids and picture URLs.
 */
package com.talralin.market.fragment.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.GridViewForIn;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talralin.market.R;
import com.talralin.market.activity.GalleryFileActivity;
import com.talralin.market.activity.OrderConfirmActivity;
import com.talralin.market.activity.PrescriptionsActivity;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.fragment.tab.TabCartFragment;
import com.talralin.market.http.MyHttpAsyn;
import com.talralin.market.http.MyHttpResponseHandler;
import com.talralin.market.imageloader.ISlideLoadHolder;
import com.talralin.market.imageloader.ImageLoaderHelper;
import com.talralin.market.imageloader.ScrollListener;
import com.talralin.market.view.PhotoPopupWindowPlus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;

/**
 * 此类为上传处方单界面的Ui
 * 此处集成了从相机，本地相册，网络处方选择 三部分的处方照片选择
 * 三部分最后都是会存储在同一个adapter中进行操作  需要注意的是有一个字段
 * back_flag ：yes 代表上传到后台的照片 ----- 此照片默认上传之后后台存在 所以不会随着提交订单同时上传到后台
 */
public class PrescriptionUpLoadFragment extends BaseFragment{


    //处方logo 按钮(提交订单)
    Button qlk_id_prescription_buy;

    //处方 gridview 存放照片
    GridViewForIn qlk_id_prescription_photos;

    //处方数量统计
    TextView qlk_id_prescription_count;


    /**
     * Holds the same list object as the fragment's list field, so edits to either are seen by the
     * grid once the adapter is set again.
     */
    PrescriptionUpPhotoAdapter adapter;

    /**
     * Request code for the camera capture; onActivityResult reads the photo from temp_photo_file
     * rather than from the returned intent.
     */
    public  static final int CAMERA_REQUEST_CODE = 0;//照相的requestCode

    public static final int LOCAL_IMAGE_REQUEST_CODE = 1;//相册图片的requestCode


    /**
     * Request code for picking earlier uploaded prescriptions in PrescriptionsActivity; the result
     * carries a bean whose snapshoots list is merged into the grid.
     */
    public static final int GET_PHOTO = 3;


    /**
     * Bottom popup opened by the plus cell, offering camera, gallery, earlier prescriptions or
     * cancel.
     */
    PhotoPopupWindowPlus pop;


    // JsonBean 中使用的字段 key
    public static final String ABS_PATH = "abspath";
    /**
     * Key of the URL the grid displays: a file URI for local photos, or the value already on a
     * server snapshot, or ADD_FLAG for the placeholder.
     */
    public static final String PIC_URL = "pic_big_url";
    /**
     * Used as the PIC_URL value of the placeholder, not as a key.
     */
    public static final String ADD_FLAG = "add_flag";
    /**
     * Key set to "yes" on snapshots from PrescriptionsActivity; upLoadImage sends those by img_id
     * instead of as file parts.
     */
    public static final String BACK_FLAG = "back_flag";

    /**
     * Extra key under which the current photo count, excluding the placeholder, is passed as a
     * string to PrescriptionsActivity.
     */
    public static  String PHOTO_NUM = "photo_num";




    /**
     * 处方的数据源
     */
    LinkedList<JsonBean> list;


    /**
     * 跳转订单确认页时传递处方图片地址的 key
     */
    public static final String PRESCRIPTION_ORDER_COMFIRM_SHOW = "prescription_show";


    /**
     * Target file handed to the camera app; set by getTakePhoto, decoded in onActivityResult, and
     * deleted by getImage once the rescaled copy is written.
     */
    public File temp_photo_file;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater,R.layout.qlk_l_fragment_prescription_upload);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void initWidget() {
        qlk_id_prescription_buy = getViewById(R.id.qlk_id_prescription_buy);

        qlk_id_prescription_photos = getViewById(R.id.qlk_id_prescription_photos);

        qlk_id_prescription_count = getViewById(R.id.qlk_id_prescription_count);

        // The list starts with only the placeholder, so size 1 means no photos and the photo count
        // is always list.size() - 1.
        list = new LinkedList<>();


        //初始化一个加号按钮bean
        JsonBean addBean = new JsonBean();

        // PIC_URL set to ADD_FLAG marks this bean as the plus button; the adapter, upLoadImage and
        // the order-confirmation URL list all skip it by this value.
        addBean.setString(PIC_URL,ADD_FLAG);

        list.add(addBean);


        // The null ScrollListener is stored by the adapter and not used by the code here.
        adapter = new PrescriptionUpPhotoAdapter(getActivity(),list, MyApplication.base_imageloader,null);


        setGridViewStyle(qlk_id_prescription_photos,false);

        qlk_id_prescription_photos.setAdapter(adapter);


        // Clicking any cell but the last opens a full-screen gallery of all photos; the last cell
        // is the placeholder, whose own image click opens the popup instead.
        qlk_id_prescription_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int count = parent.getAdapter().getCount();
                // Photos are always added at the front, so the placeholder is the last position;
                // for example with three photos the count is 4 and position 3 is skipped.
                if(count != position+1){

                    Intent intent = new Intent(getActivity(), GalleryFileActivity.class);
                    // One URL per photo, excluding the trailing placeholder, in grid order so that
                    // the clicked position indexes the same photo in the gallery.
                    String[] urls = new String[list.size()-1];
                    for(int i = 0; i < list.size() - 1; i++){
                        JsonBean photo = list.get(i);

                        MyApplication.base_logs.i(getActivity(),list.get(i).toString());

                        String absPath = photo.getString(ABS_PATH);
                        // Local photos carry ABS_PATH and are shown from the file path; server
                        // snapshots have no ABS_PATH and are shown from their PIC_URL.
                        if(absPath == null) {
                            urls[i] = photo.getString(PIC_URL);
                        }else{
                            urls[i] = photo.getString(ABS_PATH);
                        }
                    }
                    intent.putExtra(MyConfig.GALLERY_URLS, urls);
                    intent.putExtra(MyConfig.GALLERY_CURRENT_POSITION, position);
                    startActivity(intent);

                }


            }
        });

        pop = new PhotoPopupWindowPlus(getActivity(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pop.setOnPhotoPopupItemClickListener(new PhotoPopupWindowPlus.onPhotoPopupItemClickListener() {
            @Override
            public void onPhotoUpload() {
                // checkNum counts the placeholder, so the camera and gallery are refused once five
                // photos are present.
                if(!checkNum()){
                    getTakePhoto();
                }else{
                    MyApplication.base_logs.shortToast("最多只能上传5张");
                }
            }

            @Override
            public void onLocalAlbum() {
                if(!checkNum()){
                    getLocalPhoto();
                }else{
                    MyApplication.base_logs.shortToast("最多只能上传5张");
                }
            }

            @Override
            public void onCancel() {
                pop.dismiss();
            }

            @Override
            public void onNetPrescription() {
                Intent intent = new Intent(getActivity(), PrescriptionsActivity.class);

                // Passes the number of photos already chosen, for example "2" when the list holds
                // two photos plus the placeholder.
                intent.putExtra(PHOTO_NUM,""+(list.size()-1));

                myStartActivityForResult(intent,GET_PHOTO);
            }
        });
    }


    /**
     * 检测当前是否已经达到最大上传 5 张
     * @return false:可以再上传   true:不能再上传
     */
    public boolean checkNum(){
        // The list includes the placeholder, so size 6 means five photos; with four photos the
        // size is 5 and another may be added.
        if(list.size()>5){
            return true;
        }else{
            return false;
        }
    }



    @Override
    public void listener() {
        qlk_id_prescription_buy.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.qlk_id_prescription_buy://处方上传页面上方的按钮 提交订单
                // Size below 2 means only the placeholder is present, so there is nothing to
                // submit.
                if(list.size()<2){
                    MyApplication.base_logs.shortToast("请提交处方单");
                }else{
                    upLoadImage();
                }
                break;

        }

    }

    /**
     * Builds one multipart request from the current list and posts it; on a successful result it
     * opens order confirmation with the cart ids, the created prescription id and the photo URLs,
     * then closes this screen.
     */
    public void upLoadImage(){
        RequestParams params = new RequestParams();
        // File part counter starting at 1; for example a list of a server snapshot, two new photos
        // and the placeholder yields files1, files2 and one img_id.
        int i = 1;
        String img_ids = "";
        try {
            // Snapshots flagged back_flag = yes already exist on the server and are referenced by
            // img_id. Every other photo is attached as a file part named files1, files2 and so on,
            // numbered without gaps. A photo that can't be attached stops the upload with a toast.
            for(JsonBean file_bean : list) {
                if(ADD_FLAG.equals(file_bean.getString(PIC_URL))){
                    continue;
                }

                if("yes".equals(file_bean.getString(BACK_FLAG))){
                    // Ids are joined with a trailing comma, for example "12,34,", and the comma is
                    // stripped after the loop.
                    img_ids = img_ids +file_bean.getInt("img_id")+",";
                }else {
                    // ABS_PATH is set only by showAdd, so every non-snapshot, non-placeholder
                    // photo here is a file this screen wrote itself.
                    params.put("files" + i, new File(file_bean.getString(ABS_PATH)));
                    i++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.base_logs.shortToast("获取图片失败,请重试");
            return;
        }
        // A repeatable entity lets the HTTP client resend the body, for example on a retry, and
        // multipart form encoding is kept instead of a JSON body.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        // Only true when at least one snapshot id was added; "12,34," becomes "12,34" before being
        // sent as img_ids.
        if (img_ids.lastIndexOf(",") > 0) {
            img_ids = img_ids.substring(0, img_ids.lastIndexOf(","));
            params.put("img_ids", img_ids);
            MyApplication.base_logs.i("System.out", img_ids + "---->img_ids--后台已经存在 ， 不上传到后台的图片id");
        }


        // Fixed form fields sent with every upload: type "1", the current user id and a default
        // title.
        params.put("type", "1");
        params.put("user_id", getUserId());
        params.put("title", "未知处方单");

        MyConfig.refreshNotNullURL(getActivity(), MyConfig.PRESCRIPTION_UPLOAD_API);

        MyHttpAsyn.post(true, getActivity(), MyConfig.PRESCRIPTION_UPLOAD_API, params, new MyHttpResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                // result is a flag on MyHttpResponseHandler that its onSuccess sets from the
                // response before this check.
                if (result) {
                    Intent intent = new Intent(getActivity(),
                            OrderConfirmActivity.class);
                    // The two cart id extras this screen was opened with are forwarded unchanged
                    // so the confirmation page knows which cart items to pay.
                    intent.putExtra(
                            TabCartFragment.TAG_TO_PAY_CART_ID_PRESCRIPTION,
                            myGetIntent().getStringExtra(
                                    TabCartFragment.TAG_TO_PAY_CART_ID_PRESCRIPTION));
                    intent.putExtra(
                            TabCartFragment.TAG_TO_PAY_CART_ID_ALL,
                            myGetIntent().getStringExtra(
                                    TabCartFragment.TAG_TO_PAY_CART_ID_ALL));
                    // The created prescription id is read from origin_bean, the response bean held
                    // by the handler.
                    intent.putExtra(PrescriptionOpenFragment.CREATED_RRESCRIPTION_ID,  origin_bean.getString(PrescriptionOpenFragment.CREATED_RRESCRIPTION_ID));

                    ArrayList<String> pass_list = new ArrayList<String>();

                    // Collects the display URLs of all real photos in grid order, skipping the
                    // placeholder and any bean without a PIC_URL.
                    for(JsonBean bean : list){
                        String url = bean.getString(PIC_URL);
                        if(url == null||"".equals(url)||ADD_FLAG.equals(url)){

                        }else{
                            pass_list.add(url);
                        }
                    }

                    intent.putExtra(PRESCRIPTION_ORDER_COMFIRM_SHOW,pass_list);

                    myStartActivity(intent);

                    // Closes this screen so that going back from order confirmation does not
                    // return to the upload grid.
                    finish();

                }
            }
        });
    }

    /**
     * 无网络时的刷新操作，此处无需处理
     */
    @Override
    public void noNetRefresh() {

    }



    /**
     * 将图片显示到适配器上
     * @param file  新建的图片的文件路径
     */
    private void showAdd(File file){
        JsonBean bean = new JsonBean();

        // The file URI feeds the image loader, while the absolute path is what upLoadImage
        // attaches and the gallery shows.
        bean.setString(PIC_URL,Uri.fromFile(file).toString());

        bean.setString(ABS_PATH,file.getAbsolutePath());

        // Adding at the front keeps the placeholder last, which the click handler and the
        // five-cell limit in the adapter rely on.
        list.addFirst(bean);

        adapter.update(list);

        // update only swaps the list reference, so setting the adapter again is what makes the
        // grid redraw.
        qlk_id_prescription_photos.setAdapter(adapter);

        // The count excludes the placeholder; with two photos the label reads two uploaded out of
        // at most five.
        qlk_id_prescription_count.setText("已上传" + (list.size() - 1) + "张 , " + "最多上传5张");

        MyApplication.base_logs.shortDebugToast(Uri.fromFile(file).toString());
    }


    /**
     * 从本地相册获取图片
     */
    private void getLocalPhoto() {
        Intent intentFromLocal = new Intent();

        // Asks for any image that can be opened as a stream; the chosen content URI comes back in
        // the result intent's data.
        intentFromLocal.setType("image/*");

        intentFromLocal.setAction(Intent.ACTION_GET_CONTENT);

        intentFromLocal.addCategory(Intent.CATEGORY_OPENABLE);
        myStartActivityForResult(intentFromLocal, LOCAL_IMAGE_REQUEST_CODE);
    }


    /**
     * 创建缓存文件夹
     */
    public File createDir() {
        // Folder where getImage writes the rescaled JPEG copies before they are uploaded.
        return MyApplication.base_file.createDirInAndroid(
                "qlk_market_2_0/qlk_prescription", getActivity());
    }

    /**
     * 获取当前时间
     */
    public String getTime() {
        // Second-resolution timestamp used to name rewritten JPEG files, for example
        // qlk20240101120000.jpg.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        // 获取当前时间
        return df.format(new Date(System.currentTimeMillis()));
    }




    /**
     * 调用相机拍照，照片先写入临时文件
     */
    private void getTakePhoto() {
        // With external storage mounted the camera writes to a random UUID-named file at the
        // storage root; otherwise the file is made through createFileInSide.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            Intent intentFromCapture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            //需要添加
            temp_photo_file = new File(Environment
                    .getExternalStorageDirectory(), UUID.randomUUID()
                    .toString());

            // A new UUID name will not exist yet, so the empty file is created up front and a
            // failure stops before the camera opens.
            if(!temp_photo_file.exists()){
                try {
                    temp_photo_file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.base_logs.shortToast("创建文件失败");
                    return;
                }
            }

            // With EXTRA_OUTPUT the camera writes the full image into this file, so the result
            // case reads temp_photo_file instead of the intent data.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(temp_photo_file));

            intentFromCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

            myStartActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);

        } else {

            Intent intentFromCapture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                temp_photo_file = MyApplication.base_file.createFileInSide(null,
                        UUID.randomUUID().toString(), getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                MyApplication.base_logs.shortToast("创建文件失败");
                return;
            }

            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(temp_photo_file));

            intentFromCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

            myStartActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);

        }
    }

    /**
     * 处理三种情况下的 图片结果
     * @param resultCode 仅处理 RESULT_OK
     * @param data  获取到图片的data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the grid unchanged.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            switch (requestCode) {

                case CAMERA_REQUEST_CODE:
                    // The camera result is only read when external storage is mounted; a photo
                    // written through createFileInSide is not decoded here.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Uri uri = Uri.fromFile(temp_photo_file);
                        // Decodes a reduced copy of the captured file; null means the bounds or
                        // pixels could not be read.
                        bitmap = getBitmapFromUriLarge(uri);

                        if(bitmap == null){
                            MyApplication.base_logs.shortToast("获取图片失败,请重试");
                            return;
                        }

                        getImage(bitmap);
                    } else {
                        MyApplication.base_logs.shortToast("未找到存储卡，无法存储照片！");
                    }
                    break;
                case LOCAL_IMAGE_REQUEST_CODE:
                        if (data != null) {
                            // The gallery returns a content URI that is opened through the content
                            // resolver, never as a file path.
                            Uri uri = data.getData();

                            bitmap = getBitmapFromUriLarge(uri);
                            if(bitmap == null){
                                MyApplication.base_logs.shortToast("获取图片失败,请重试");
                                return;
                            }
                            getImage(bitmap);

                        }
                    break;
                case GET_PHOTO:
                    if(data!=null){
                        // The selected prescription bean comes from the PrescriptionsFragment
                        // result extra; its snapshoots list holds the server images with their
                        // img_id and PIC_URL.
                        JsonBean bean =  (JsonBean) data.getSerializableExtra(PrescriptionsFragment.PRESCRIPTION_SELECTED_RESULT);

                        List<JsonBean> list_url = bean.getList("snapshoots");

                        for(JsonBean b : list_url){
                            // Marking each snapshot lets upLoadImage reference it by img_id
                            // instead of sending it again as a file.
                            b.setString(BACK_FLAG,"yes");
                            // Each snapshot is pushed to the front, so their order ends reversed
                            // ahead of the photos already present while the placeholder stays
                            // last.
                            list.addFirst(b);
                        }

                        adapter.update(list);

                        qlk_id_prescription_photos.setAdapter(adapter);

                        qlk_id_prescription_count.setText("已上传" + (list.size() - 1) + "张 , " + "最多上传5张");
                    }



                    break;

            }
        }

    }

    /**
     * 获取从 android content 下的uri 路径图片
     * @param uri 图片路径
     * @return bitmap
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Loads the full-size bitmap through MediaStore and returns null on any exception.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity()
                    .getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }



    /**
     * 获取本地图片，按约 200 像素的边长采样缩小后解码
     * @param uri - 照片的路径
     * @return 照片生成的 bitmap
     */
    public  Bitmap getBitmapFromUriLarge(Uri uri)
    {
        // Decodes in two passes: the first reads only the image size, the second decodes with a
        // sample size chosen from it.
        Bitmap resizedBitmap = null;

        InputStream is = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only decode fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
						is = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, opts);
						is.close();

			// A side of -1 means the stream could not be read as an image, so null is returned.
			if (opts.outWidth != -1 && opts.outHeight != -1){

				int size = opts.outHeight > opts.outWidth ? opts.outHeight : opts.outWidth;
				// Ratio of the longer side to 200; for example a 1600 by 1200 image gives 8.0 and
				// a 150 pixel one gives 1.
				double toSize = size > 200 ? size / 200.0 : 1;

				opts = new BitmapFactory.Options();
				// The ratio is rounded and clamped to at least 1, so 8.0 samples every eighth
				// pixel to about 200 by 150 and 2.4 becomes 2.
				opts.inSampleSize = (int) Math.round(toSize) > 1 ? (int) Math.round(toSize) : 1;
				opts.inJustDecodeBounds = false;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;

				is = getActivity().getContentResolver().openInputStream(uri);
				resizedBitmap = BitmapFactory.decodeStream(is, null, opts);
				is.close();

            }else{
                // Every failure path returns null, which the callers turn into a retry toast.
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally
        {
        	if (is != null) {
						try {
							is.close();
						} catch(IOException e) {
							e.printStackTrace();
						}
            }
        }
        return resizedBitmap;
    }


    /**
     * 此处 是通过一个 Bitmap 来获取 bitmap
     * @param bitmap
     */
    private void getImage(Bitmap bitmap) {
        // Writes the bitmap as a new JPEG in the cache folder and appends it to the grid; used by
        // both the camera and the gallery paths.
        FileOutputStream fos = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {

                // The camera's original full-size file is no longer needed once the small decoded
                // copy exists.
                if (temp_photo_file != null && temp_photo_file.exists()) {
                    temp_photo_file.delete();
                }

                File files = new File(createDir(), "qlk" +getTime() + ".jpg");

                fos = new FileOutputStream(
                        files);

                // Scales to exactly 700 by 700 whatever the source proportions, with filtering,
                // for example 200 by 150 becomes 700 by 700.
                Bitmap bitmapReady = Bitmap.createScaledBitmap(bitmap, 700, 700, true);

                // JPEG at quality 86; the stream is closed before showAdd so the file is complete
                // when its path is stored.
                bitmapReady.compress(Bitmap.CompressFormat.JPEG, 86, fos);
                fos.close();

                showAdd(files);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Without external storage no JPEG is written and nothing is added.
            MyApplication.base_logs.shortToast("未检测到SD卡");
        }
    }



    /**
     * 上传处方适配器
     */
    public class PrescriptionUpPhotoAdapter extends BaseAdapter {

        /**
         * 图片加载框架
         */
        private ImageLoader imageloader;

        /**
         * 数据源
         */
        private List<JsonBean> list;


        /**
         * 上下文
         */
        private Context context;

        /**
         * holder 容器
         */
        private ViewHolder holder;

        /**
         * 滑动监听
         */
        private ScrollListener listener;

        /**
         * listview 显示选项
         */
        private DisplayImageOptions options;


        /**
         * 获取当前数据源
         */
        public List<JsonBean> getList() {
            return list;
        }

        /**
         * 更新数据
         */
        public void update(List<JsonBean> list) {
            // Only replaces the reference; callers must set the adapter on the grid again for the
            // change to show.
            this.list = list;
        }


        /**
         * Bean of the row bound last, overwritten on every getView call.
         */
        private JsonBean bean;

        public PrescriptionUpPhotoAdapter(Context context,List<JsonBean> list,
                ImageLoader imageloader, ScrollListener listener) {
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
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // An empty or null list makes getView return null.
            if (list != null && list.size() != 0) {
                /// 从list中拿出数据
                bean = list.get(position);
                // 获取到holder集体
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.prescription_details_item, null);
                    holder.prescription_photo_iv = (ImageView) convertView
                            .findViewById(R.id.prescription_photo_iv);
                    holder.prescription_photo_check_iv = (ImageView) convertView
                            .findViewById(R.id.prescription_photo_check_iv);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The position is stored on the delete icon so its click handler removes the row
                // that was bound, not the value captured at listener creation.
                holder.prescription_photo_check_iv.setTag(position);

                // Only the first five cells show their image; with five photos the placeholder
                // sits at position 5 and its plus button is hidden, which stops further adds.
                if(position < 5){
                    holder.prescription_photo_iv.setVisibility(View.VISIBLE);
                }else{
                    holder.prescription_photo_iv.setVisibility(View.GONE);
                }

                String[] paths = holder.getUrl(position);

                ImageView[] images = holder.getImageView();

                int count = holder.getCount();

                // The holder exposes one image view and one URL, so this loop runs once per row.
                for (int i = 0; i < count; i++) {
                    String path = paths[i];
                    ImageView imageview = images[i];

                    // The placeholder row hides the delete icon and makes its image open the popup
                    // at the bottom of the screen.
                    if (ADD_FLAG.equals(path)) {
                        holder.prescription_photo_check_iv.setVisibility(View.GONE);
                        holder.prescription_photo_iv.setImageDrawable(getResources().getDrawable(R.drawable.prescription_plus));
                        holder.prescription_photo_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pop.showAtLocation((View) holder.prescription_photo_check_iv.getParent(),
                                        Gravity.BOTTOM, 0, 0);
                            }
                        });

                    } else {
                        // 第一步 获取到imageloader
                        // 第二步 取出图片
                        // 第三步 直接显示
                        imageloader.displayImage(path, imageview, options);
                        // Real photos show the delete icon, which removes the tagged row and
                        // refreshes the grid and the count label.
                        holder.prescription_photo_check_iv.setVisibility(View.VISIBLE);
                        holder.prescription_photo_check_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Integer position = (Integer) v.getTag();
                                list.remove(list.get(position));
                                adapter.update(list);
                                qlk_id_prescription_photos.setAdapter(adapter);
                                qlk_id_prescription_count.setText("已上传" + (list.size() - 1) + "张 , " + "最多上传5张");
                            }
                        });
                    }
                }
            }else{
                return null;
            }

            return convertView;
        }

        /**
         * Exposes the row's single photo view and its PIC_URL through ISlideLoadHolder so getView
         * can load images by index.
         */
        public class ViewHolder implements ISlideLoadHolder {

            /**
             * 照片
             */
            public ImageView prescription_photo_iv;

            /**
             * check的 小图标
             */
            public ImageView prescription_photo_check_iv;


            @Override
            public ImageView[] getImageView() {
                return new ImageView[] { prescription_photo_iv };
            }



            @Override
            public String[] getUrl(int position) {
                // Reads the URL from the adapter's current list, so the position must be valid for
                // it at bind time.
                return new String[] {
                        list.get(position).getString(PIC_URL) };
            }


            @Override
            public int getCount() {
                // Always 1 here, since getImageView returns a one-element array.
                return getImageView() != null ? getImageView().length : 0;
            }

        }

    }


}
