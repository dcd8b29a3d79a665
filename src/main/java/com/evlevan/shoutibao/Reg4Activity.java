/*
 * Profile screen that loads the saved user JSON, fills rows for nickname, wealth, avatar, sex,
 * grade, mobile and invite code, and lets the user change several of them through dialogs. Each
 * edit calls do_update with a numeric code (1 avatar URL, 2 sex, 3 nickname, 4 grade, 5 mobile, 6
 * invite code) plus this class's handler. The handler's handleMessage updates the matching row for
 * codes 2 to 6 and shows obj as text for code 503. Changing the avatar chains activities: the
 * camera (request 22) or the album (request 23) leads to SelectImageActivity (request 21). The
 * file path it returns is uploaded by doPost, and the server's data string is both sent with code
 * 1 and displayed as the new avatar.
 */
package com.evlevan.shoutibao;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.User;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.UserUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meg7.widget.CircleImageView;

import java.io.File;

/**
 * 修改用户信息
 */
@ContentView(R.layout.reg_step4)
public class Reg4Activity extends RegBaseActivity implements OnClickListener{
    @ViewInject(R.id.rl_top_menu)
    private RelativeLayout rl_top_menu;
    @ViewInject(R.id.iv_last)
    private ImageView iv_last;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_next)
    private ImageView iv_next;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.tv_last)
    private TextView tv_last;
    @ViewInject(R.id.ll_reg4_3)
    private LinearLayout ll_reg4_3;
    @ViewInject(R.id.ll_reg4_4)
    private LinearLayout ll_reg4_4;
    @ViewInject(R.id.tv_reg4_2_1)
    private TextView tv_reg4_2_1;
    @ViewInject(R.id.tv_reg4_3_1)
    private TextView tv_reg4_3_1;
    @ViewInject(R.id.tv_reg4_4_1)
    private TextView tv_reg4_4_1;
    @ViewInject(R.id.tv_reg4_6_1)
    private TextView tv_reg4_6_1;
    @ViewInject(R.id.tv_reg4_7_1)
    private TextView tv_reg4_7_1;
    @ViewInject(R.id.tv_reg4_8_1)
    private TextView tv_reg4_8_1;
    @ViewInject(R.id.rl_reg4_01)
    private LinearLayout rl_reg4_01;
    @ViewInject(R.id.iv_reg4_1_3)
    private CircleImageView iv_reg4_1_3;
    /**
     * Index last chosen in the grade dialog; it starts at 0 and preselects that item the next time
     * the dialog opens. It is not derived from user.gradeID.
     */
    private int chooseItem;

    @ViewInject(R.id.ll_reg4_8_1)
    private LinearLayout ll_reg4_8_1;
    /**
     * Cookie store kept in preferences; doPost hands it to HttpUtils so the upload request carries
     * the persisted cookies.
     */
    private PreferencesCookieStore preferencesCookieStore;

    private final String tag = "Reg4Activity";
    /**
     * Stays null when no user info is stored; initData then leaves every row at its layout default
     * and attaches no invite-code listener.
     */
    private User user = null;
    BitmapUtils bitmapUtils =null;
    /**
     * initData colours the "+10" and "+5" parts of these texts; if those substrings were removed,
     * indexOf would return -1 and setSpan would get a negative start.
     */
    private String str_mobile = "绑定 +10 元宝";   //手机号码
    private String str_CodeStatus = "填写 +5 元宝";  //邀请码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);
        // Must exist before any upload, because doPost configures HttpUtils with it.
        preferencesCookieStore = new PreferencesCookieStore(this);

        ViewGroup.LayoutParams lp = rl_top_menu.getLayoutParams();
        lp.height = (int) (Constants.displayHeight * Common.getHeight(96) + 0.5f);
        rl_top_menu.setLayoutParams(lp);

        lp = iv_reg4_1_3.getLayoutParams();
        // The avatar view gets the same scale-and-round sizing as the top bar, with 148 as the
        // base for both width and height.
        lp.width = (int) (Constants.displayWidth * Common.getWidth(148) + 0.5f);
        lp.height = (int) (Constants.displayHeight * Common.getHeight(148) + 0.5f);
        iv_reg4_1_3.setLayoutParams(lp);

        tv_last.setVisibility(View.GONE);
        iv_next.setVisibility(View.GONE);
        tv_title.setText("个人资料");
        tv_next.setText("完成");

        iv_last.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        ll_reg4_3.setOnClickListener(this);
        ll_reg4_4.setOnClickListener(this);
        // The invite-code row is not wired here; initData attaches its listener only while no
        // invite code is bound.
        rl_reg4_01.setOnClickListener(this);

        initData();
    }

    /**
     * Overwrites user only when stored info is non-empty, so a repeat call with empty storage
     * keeps the previous object.
     */
    private void setUserInfo(){
        String userinfo = UserUtils.getUserInfo(this);
        if (!TextUtils.isEmpty(userinfo)) {
            user = new Gson().fromJson(userinfo, User.class);
        }
    }

    /**
     * Called from onCreate and again after mobile and invite-code updates, so every row is
     * refilled from the stored user info.
     */
    private void initData(){
        setUserInfo();
        if(user!=null){
            if (!TextUtils.isEmpty(user.nickname)) {
                tv_reg4_2_1.setText(user.nickname);
            }else{
                tv_reg4_2_1.setText("没有设置");
            }
            tv_reg4_6_1.setText(String.valueOf(user.wealth));
            if (!TextUtils.isEmpty(user.avatar)) {
                // A new BitmapUtils is created for each load, with FileUtils.getRoot(1) as the
                // cache root, and it shows the avatar URL in the circle view.
                bitmapUtils = new BitmapUtils(this, FileUtils.getRoot(1));
                bitmapUtils.display(iv_reg4_1_3, user.avatar);
            }
            // A sex value of 0 shows the second of the two labels; any other value shows the
            // first, matching the "1"/"0" strings the sex dialog sends.
            if(user.sex ==0){
                tv_reg4_3_1.setText("女");
            }else {
                tv_reg4_3_1.setText("男");
            }
            // A gradeID of 0 or below falls back to the first grade label instead of asking
            // Common.getGradeName.
            if (user.gradeID>0) {
                tv_reg4_4_1.setText(Common.getGradeName(user.gradeID));
            }else{
                tv_reg4_4_1.setText("一年级");
            }
            if(user.mobileBindStatus==1){
                tv_reg4_7_1.setText(user.mobile);
            }else{
                // For the mobile text, "+10" starts at index 3 after two characters and a space,
                // so the colour span covers [3, 6).
                int fstart =str_mobile.indexOf("+10");
                int fend =fstart+"+10".length();
                SpannableStringBuilder style=new SpannableStringBuilder(str_mobile);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#FDA502")),fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tv_reg4_7_1.setText(style);
            }
            if(user.inviteCodeStatus==1){
                tv_reg4_8_1.setText("您已绑定过邀请码");
            }else{
                // Same pattern for the invite text: "+5" starts at index 3, so the span covers [3,
                // 5).
                int fstart =str_CodeStatus.indexOf("+5");
                int fend =fstart+"+5".length();
                SpannableStringBuilder style=new SpannableStringBuilder(str_CodeStatus);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#FDA502")),fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tv_reg4_8_1.setText(style);
                // The invite-code row becomes clickable only in this unbound branch.
                ll_reg4_8_1.setOnClickListener(this);
            }
        }
    }
    /**
     * 从相册中取图片
     */
    protected void getImageFromAlbum() {
        // Picks any image type; the result comes back to onActivityResult under request code 23.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, 23);
    }

    /**
     * 该方法用于从URI中获取真实路径名
     * @param context
     * @param uri
     * @return
     */
    public static String getRealFilePath(final Context context, final Uri uri ) {

        // A null URI gives null. A URI with no scheme or with the file scheme gives its path. A
        // content URI is resolved through MediaStore's DATA column. Any other scheme gives null.
        if ( null == uri ) return null;

        final String scheme = uri.getScheme();

        String data = null;

        if ( scheme == null )

            data = uri.getPath();

        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {

            data = uri.getPath();

        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {

            // Asks only for the DATA column; the result stays null when the cursor is null, has no
            // rows, or lacks that column, and the cursor is closed after the first row is read.
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaColumns.DATA }, null, null, null );

            if ( null != cursor ) {

                if ( cursor.moveToFirst() ) {

                    int index = cursor.getColumnIndex( MediaColumns.DATA );

                    if ( index > -1 ) {

                        data = cursor.getString( index );

                    }

                }

                cursor.close();

            }

        }

        return data;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_last:
                finish();
                break;
            // The nickname text is sent as typed under code 3, including an empty string.
            case R.id.ll_reg4_2:
                final EditText et = new EditText(this);
                new AlertDialog.Builder(this).setTitle("请输入昵称")
                        .setIcon(R.drawable.v1_helped)
                        .setView(et)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                do_update(3, et.getText().toString(),handler, tag);
                            } })
                        .show();
                break;
            case R.id.ll_reg4_3:
                final String[] items = {"男", "女"};
                new AlertDialog.Builder(this).setTitle("选择性别")
                        .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // The first item sends "1" and the second sends "0", consistent
                                // with initData, where 0 shows the second label.
                                do_update(2, items[item]=="男"?"1":"0",handler, tag);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.ll_reg4_4:
                // Same twelve labels in the same order as the Reg3Activity grid; the value sent is
                // Common.getGradeVal of the chosen label.
                final String[] grades = {"一年级", "二年级", "三年级", "四年级" ,"五年级" , "六年级" , "初一" , "初二" , "初三" , "高一" , "高二" , "高三" };
                new AlertDialog.Builder(this).setTitle("选择年级")
                        .setItems(grades, null)
                        .setSingleChoiceItems(grades, chooseItem, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int item){
                                // Remembered so the next opening of this dialog preselects the
                                // same item.
                                chooseItem = item;
                                do_update(4, String.valueOf(Common.getGradeVal(grades[item])),handler, tag);
                                dialog.cancel();
                            }
                        } )
                        .setNegativeButton("取消", null)
                        .show();
                break;

            case R.id.ll_reg4_7_1:
                final EditText et_mobile = new EditText(this);
                new AlertDialog.Builder(this).setTitle("请输入手机号")
                        .setIcon(R.drawable.v1_helped)
                        .setView(et_mobile)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The number is sent as typed under code 5; when code 5 arrives,
                                // the handler shows it in the mobile row.
                                do_update(5, et_mobile.getText().toString(),handler, tag);
                            } })
                        .show();
                break;
            case R.id.ll_reg4_8_1:
                // Refuses to open the dialog once the stored status shows an invite code is
                // already bound.
                if(user.inviteCodeStatus==1){
                    Toast.makeText(getBaseContext(), "邀请码只能填一次",Toast.LENGTH_LONG).show();;
                    return;
                }
                final EditText et_invite_code = new EditText(this);
                new AlertDialog.Builder(this).setTitle("请输入邀请码")
                        .setIcon(R.drawable.v1_helped)
                        .setView(et_invite_code)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The invite code is sent as typed under code 6.
                                do_update(6, et_invite_code.getText().toString(),handler, tag);
                            } })
                        .show();
                break;
            case R.id.rl_reg4_01:
                final  String[] items_img = {"相机","相册"};
                new AlertDialog.Builder(this).setTitle("选择图片")
                        .setSingleChoiceItems(items_img, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // Item 0 launches CameraPhotoActivity under request 22 and item 1
                                // opens the album under request 23; the dialog is dismissed in
                                // both cases.
                                switch (item) {
                                    case 0:
                                        // A failure to launch the camera screen is only printed,
                                        // and the dialog still closes.
                                        try {
                                            Intent intent_camera = new Intent(Reg4Activity.this, com.evlevan.shoutibao.images.CameraPhotoActivity.class);
                                            startActivityForResult(intent_camera, 22);
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                        }
                                        break;
                                    case 1:
                                        getImageFromAlbum();
                                        break;
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.tv_next:
                // Closes the screen without sending anything, because every change was already
                // sent from its own dialog.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Avatar flow: 22 (camera) and 23 (album) both pass the image to SelectImageActivity under
        // code 21, and its "url" result is uploaded. Only data and its extras decide whether to go
        // on; resultCode is not read.
        switch (requestCode) {
            // The camera screen returns the image path in the "url" extra, which is forwarded with
            // typecode 1.
            case 22:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle!=null) {
                        Intent it_select_pic = new Intent(getBaseContext(), com.evlevan.shoutibao.images.SelectImageActivity.class);
                        it_select_pic.putExtra("typecode",1);
                        it_select_pic.putExtra("url",data.getStringExtra("url"));
                        startActivityForResult(it_select_pic,21);
                    }
                }
                break;
            // The album returns a URI rather than a path; it is forwarded as the intent data with
            // typecode 2.
            case 23:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri!=null) {
                        LogUtils.v(tag, uri.getPath());
                        Intent it_select_pic = new Intent(getBaseContext(), com.evlevan.shoutibao.images.SelectImageActivity.class);
                        it_select_pic.putExtra("typecode", 2);
                        it_select_pic.setData(uri);
                        startActivityForResult(it_select_pic, 21);
                    }
                }
                break;
            case 21:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // Uploads only when a non-empty "url" extra came back; an empty or missing one
                    // ends the flow silently.
                    if (bundle!=null && !TextUtils.isEmpty(data.getStringExtra("url"))) {
                        //上传头像
                        doPost(data.getStringExtra("url"));
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * 上传
     */
    private void doPost(String filePath){
        // The upload name comes from FileUtils.md5sum of the path. The token travels in the query
        // string, while the name, the extension and the file travel as body fields.
        String filename = FileUtils.md5sum(filePath);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", ServUtils.getToken(getBaseContext()));
        params.addBodyParameter("filename", filename);
        params.addBodyParameter("filenameex", FileUtils.getExtName(filePath));
        params.addBodyParameter("file", new File(filePath));

        HttpUtils http = new HttpUtils();
        http.configCookieStore(preferencesCookieStore);
        // The endpoint is Constants.BasePOSTUri with "photo" appended.
        String uri = Constants.BasePOSTUri + "photo";
        http.send(HttpRequest.HttpMethod.POST,
                uri,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response body is parsed as ServResp. Its data string is sent under
                        // code 1 and also loaded as the new avatar image.
                        ServResp servresp = gson.fromJson(responseInfo.result,ServResp.class);
                        do_update(1, servresp.data,handler, tag);
                        do_changephoto(servresp.data);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed upload only shows a toast; the previous avatar and stored data
                        // stay as they were.
                        Toast.makeText(getBaseContext(), "上传头像失败",Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Builds a fresh BitmapUtils on each call and loads the given URL into the avatar view.
     */
    protected void do_changephoto(String result) {
        bitmapUtils = new BitmapUtils(this, FileUtils.getRoot(1));
        bitmapUtils.display(iv_reg4_1_3, result);
    }

    /**
     * Receives the results of do_update calls; each case matches the code the corresponding dialog
     * passed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    tv_reg4_2_1.setText((String) msg.obj);
                    break;
                case 2:
                    // Code 2 shows the first label for "1" and the second label otherwise.
                    tv_reg4_3_1.setText(msg.obj=="1"?"男":"女");
                    break;
                case 4:
                    // Parses obj as an int, so obj must be a decimal string like the one the grade
                    // dialog builds from Common.getGradeVal.
                    tv_reg4_4_1.setText(Common.getGradeName(Integer.parseInt((String) msg.obj)));
                    break;
                case 5:
                    Toast.makeText(getBaseContext(), "设置成功", Toast.LENGTH_LONG).show();
                    // initData re-reads the stored user info first, then the mobile row is set
                    // from obj.
                    initData();
                    tv_reg4_7_1.setText((String) msg.obj);
                    break;
                case 6:
                    Toast.makeText(getBaseContext(), "设置成功", Toast.LENGTH_LONG).show();
                    // Refilling the rows also re-runs the inviteCodeStatus check; the row text is
                    // then forced to the bound message.
                    initData();
                    tv_reg4_8_1.setText("您已绑定过邀请码");
                    break;
                case 503:
                    // Code 503 carries a message string in obj, which is shown as it is.
                    Toast.makeText(getBaseContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        };
    };

}
