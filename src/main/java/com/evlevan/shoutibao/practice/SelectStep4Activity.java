/*
 * Lets the user choose a grade, paper type, region and year for the period and subject passed in
 * as a GradeParam, then fetches matching papers and opens PaperListActivity with them. On creation
 * it builds the grade and year choices locally, loads regions from a raw resource, and asks the
 * server for exam types and paper types. Each server call runs in a runnable given to
 * ThreadUtils.exec and reports back by sending a Message to the handler, whose what code picks the
 * branch that updates lists or shows a toast. Each choice is held as a label array plus an index
 * into the parsed list. The dialogs in onClick write both, and getTestPaper reads the indices and
 * shown texts to build its request.
 */
package com.evlevan.shoutibao.practice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevan.shoutibao.BaseActivity;
import com.evlevan.shoutibao.Constants;
import com.evlevan.shoutibao.R;
import com.evlevan.shoutibao.entities.ServResp;
import com.evlevan.shoutibao.model.CategoryList;
import com.evlevan.shoutibao.model.GradeParam;
import com.evlevan.shoutibao.model.SResp;
import com.evlevan.shoutibao.utils.Common;
import com.evlevan.shoutibao.utils.FileUtils;
import com.evlevan.shoutibao.utils.LogUtils;
import com.evlevan.shoutibao.utils.NetUtils;
import com.evlevan.shoutibao.utils.ServUtils;
import com.evlevan.shoutibao.utils.ThreadUtils;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.selectstep4)
public class SelectStep4Activity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.ll_top_mid)
	private LinearLayout ll_top_mid;
	@ViewInject(R.id.iv_top_mid)
	private ImageView iv_top_mid;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.ll_select_kc_3)
	private LinearLayout ll_select_kc_3;
	@ViewInject(R.id.ll_select_kc_4)
	private LinearLayout ll_select_kc_4;
	@ViewInject(R.id.ll_select_kc_5)
	private LinearLayout ll_select_kc_5;
	@ViewInject(R.id.ll_select_kc_6)
	private LinearLayout ll_select_kc_6;
	@ViewInject(R.id.et_select3_kc_3)
	private TextView et_select3_kc_3;
	@ViewInject(R.id.et_select3_kc_4)
	private TextView et_select3_kc_4;
	@ViewInject(R.id.et_select3_kc_5)
	private TextView et_select3_kc_5;
	@ViewInject(R.id.et_select3_kc_6)
	private TextView et_select3_kc_6;
	@ViewInject(R.id.iv_last)
	private ImageView iv_last;
	@ViewInject(R.id.bt_bengin)
	private Button bt_bengin;
	
	/**
	 * Read from the "data" extra in onCreate; its Grade and Subject go into every request, and
	 * Grade also picks the grade names.
	 */
	private GradeParam gp;
	private String tag = "SelectStep4Activity";
	private int tx_index = -1;//保存考试类型下标
	private int kc_index_1 = -1;//保存年级下标
	private String[] items_kc1 = new String[]{"全部"};
	private int kc_index_2 = -1;//保存地区下标
	private String[] items_kc2 = new String[]{"全部"};
	/**
	 * Region list parsed in initData; items_kc2 holds its names in the same order, so kc_index_2
	 * indexes both.
	 */
	private CategoryList kc2 = new CategoryList();
	private int kc_index_3 = -1;//保存科次下标
	private String[] items_kc3 = new String[]{"全部"};
	/**
	 * Paper types from the server reply posted under code 6; getTestPaper sends the ID at
	 * kc_index_3 in its data.
	 */
	private CategoryList kc3 = new CategoryList();
	/**
	 * Request JSON of the latest paper fetch, forwarded as the PaperParam extra when the result
	 * opens the next screen.
	 */
	protected String paperparam = "";
	/**
	 * Sent as the type field of each getList request; nothing here changes it from 1.
	 */
	protected int current = 1;

	/**
	 * Filled by initYear and empty before that, so initData must run after it.
	 */
	private String[] items_year=new String[0];
	private String[] items_tx =new String[]{"全部"};
	private CategoryList tx = new CategoryList();//获取考试类型
	/**
	 * Created while the activity is constructed, so it runs on the main thread; the worker
	 * runnables reach views only through it. Codes 1, 20 and 101 toast the message text, 6 and 100
	 * fill lists, 71 handles the paper list, and any other code shows a generic failure.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg!=null){
				LogUtils.v(tag,String.valueOf(msg.what));
				if(msg.obj!=null){
					LogUtils.v(tag,(String)msg.obj);
				}
			}
			switch(msg.what){
			case 1:
				Toast.makeText(getBaseContext(), (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			
			case 6:
				//获取科次
				kc_index_3 = -1;
				// The index was cleared just above, so a reply that fails to decode leaves no type
				// chosen, and getTestPaper then asks the user to pick a type instead of indexing
				// stale data.
				et_select3_kc_4.setText("");
				if(msg.obj!=null){
					try{
						kc3 = gson.fromJson((String)msg.obj, CategoryList.class);
						if(kc3!=null){
							if(kc3.data.size()>0){
								items_kc3 = new String[kc3.data.size()];
								for(int i = 0;i < kc3.data.size();i++){
									items_kc3[i] = kc3.data.get(i).Name;
								}
								// The first type becomes the default, so a paper can be fetched
								// without opening the type dialog.
								et_select3_kc_4.setText(kc3.data.get(0).Name);
								kc_index_3 = 0;
							}else{
								kc_index_3 = -1;
							}
						}else{
							kc_index_3 = -1;
							LogUtils.e(tag+"::数据KC3", (String)msg.obj);
						}
					}catch(IllegalStateException|JsonSyntaxException e){
						LogUtils.e(tag+"::解码错误KC3", e.getMessage()+"\r\n"+(String)msg.obj);
					}
				}
				break;
				
			case 20:
				Toast.makeText(getBaseContext(),(String) msg.obj, Toast.LENGTH_LONG).show();
				break;
				
			case 71:
				//获取试题
				if(msg.obj!=null){
					try{
						
						LogUtils.v(tag, (String)msg.obj);
						// msg.obj is the data string of the ServResp from getPaperList, parsed
						// again as an SResp with its own code; only code 200 with a non-empty list
						// opens the next screen.
						SResp servresp = gson.fromJson((String)msg.obj, SResp.class);
						if(servresp==null||servresp.code!=200){
							Toast.makeText(getBaseContext(), "试卷数据错误", Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::试卷数据", (String)msg.obj);
						}else{
							
							if(servresp.data!=null){
								if(servresp.data.list.size() == 0){
									Toast.makeText(getBaseContext(), "抱歉！请尝试更换查询条件！", Toast.LENGTH_LONG).show();
								}else{
									//提交数据，跳转
									Intent it = new Intent(SelectStep4Activity.this,PaperListActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("data", gp);
									it.putExtras(bundle);
									// The paper goes to the extra as JSON again; 26 is the request
									// code the result comes back under.
									it.putExtra("Paper", gson.toJson(servresp));
									it.putExtra("actiontype", 1);
									it.putExtra("PaperParam", paperparam);
									startActivityForResult(it, 26);
								}
							}else{
								Toast.makeText(getBaseContext(), "试卷数据错误", Toast.LENGTH_LONG).show();
								LogUtils.e(tag+"::试卷数据", (String)msg.obj);
							}
							
						}
					}catch(IllegalStateException e){
						LogUtils.e(tag+"::解码错误TP", e.getMessage()+"\r\n"+(String)msg.obj);
					}catch(JsonSyntaxException e){
						// Only a syntax error also tells the user to change the filters; an
						// IllegalStateException is only logged.
						LogUtils.e(tag+"::解码错误TP", e.getMessage()+"\r\n"+(String)msg.obj);
						Toast.makeText(getBaseContext(), "抱歉！请尝试更换查询条件！", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getBaseContext(), "试题获得失败", Toast.LENGTH_LONG).show();
				}
				break;
			case 100:
				//获取考试类型
				tx_index = -1;
				// Writes its first name into et_select3_kc_4, the same view case 6 fills, so that
				// view shows whichever of the two replies is handled later.
				if(msg.obj!=null){
					try{
						tx = gson.fromJson((String)msg.obj, CategoryList.class);
						if(tx!=null){
							if(tx.data.size()>0){
								items_tx = new String[tx.data.size()];
								for(int i = 0;i < tx.data.size();i++){
									items_tx[i] = tx.data.get(i).Name;
								}
								et_select3_kc_4.setText(tx.data.get(0).Name);
								tx_index = 0;
							}else{
								tx_index = -1;
							}
						}else{
							tx_index = -1;
							Toast.makeText(getBaseContext(),"试卷类型获得失败", Toast.LENGTH_LONG).show();
							LogUtils.e(tag+"::数据TX", (String)msg.obj);
						}
					}catch(IllegalStateException|JsonSyntaxException e){
						LogUtils.e(tag+"::解码错误TX", e.getMessage()+"\r\n"+(String)msg.obj);
					}
				}
				break;
			case 101:
				Toast.makeText(getBaseContext(), (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
				default:
					Toast.makeText(getBaseContext(), String.valueOf(msg.what)+"::获得数据失败", Toast.LENGTH_LONG).show();
					break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The next lines read Grade and Subject from this object, so the caller must supply it
		// under "data".
		gp = (GradeParam)getIntent().getSerializableExtra("data");
		ViewGroup.LayoutParams lp = ll_top_mid.getLayoutParams();
		// Scales the display height by Common.getHeight(96); adding 0.5f before the int cast
		// rounds to nearest, so 95.6 becomes 96.
		lp.height = (int)(Constants.displayHeight*Common.getHeight(96)+0.5f);
		ll_top_mid.setLayoutParams(lp);
		iv_top_mid.setVisibility(View.GONE);
		String title = Common.getXDName(gp.Grade)+Common.getSubjectName(gp.Subject);
		tv_top_title.setText(title);
		// initYear must come before initData, which shows items_year[0].
		initYear();
		initClickListener();
		initData();
	}
	
	private void initClickListener(){
		
		iv_last.setOnClickListener(this);
		ll_select_kc_3.setOnClickListener(this);
		ll_select_kc_4.setOnClickListener(this);
		ll_select_kc_5.setOnClickListener(this);
		ll_select_kc_6.setOnClickListener(this);
		bt_bengin.setOnClickListener(this);
	}
	
	public String getTestPaperTitle(){
		// Joins grade and type text with a dash and removes every space, so 初一 and a type "X Y"
		// give 初一-XY.
		return (et_select3_kc_3.getText().toString()+"-"+et_select3_kc_4.getText().toString()).replace(" ", "");
	}
	/**
	 *@function:获得试题
	 */
	private void getTestPaper(){
		// With no network the failure is sent to the handler directly from the calling thread
		// under code 20.
		if(NetUtils.checkNet(getBaseContext())){
			ThreadUtils.exec(new Runnable() {
				
				@Override
				public void run() {
					try{
						Message msg = Message.obtain();
						//获得数据
						ServResp servresp = new ServResp();
						JSONObject jsonObject = new JSONObject("{}");
						// kc_index_1 only flags that a grade was chosen, and kc_index_3 must point
						// into the loaded type list. The grade ID sent is derived from the
						// displayed text, so that text must be one Common.getGradeVal recognizes.
						if(kc_index_1>-1&&kc_index_3>-1&&kc_index_3<kc3.data.size()){
							jsonObject.accumulate("gradeId", Common.getGradeVal(et_select3_kc_3.getText().toString()));
						}else{
							// A chosen grade with no valid type gives 请选择类型, otherwise 请选择年级; code
							// 101 makes the handler toast it.
							msg.obj = kc_index_1>-1?"请选择类型":"请选择年级";
							msg.what = 101;
							handler.sendMessage(msg);
							return;
						}
						jsonObject.accumulate("page", 1);
						jsonObject.accumulate("period",gp.Grade);
						jsonObject.accumulate("subjectId",gp.Subject);
						jsonObject.accumulate("paperType", kc3.data.get(kc_index_3).ID);
						// kc_index_2 comes from initData or the region dialog and indexes the
						// region list.
						jsonObject.accumulate("provinceId", kc2.data.get(kc_index_2).ID);
						// The year text 全部 is sent as -1, and any other choice is sent as its own
						// text.
						jsonObject.accumulate("quesYear", et_select3_kc_6.getText().toString().equals("全部")?"-1":et_select3_kc_6.getText().toString());
						// Stored before the call so the code 71 branch forwards exactly the
						// parameters that produced the list.
						paperparam = jsonObject.toString();
						LogUtils.v(tag, paperparam);
						servresp = ServUtils.getPaperList(getApplication(), jsonObject.toString());						
						
						// Only code 200 passes the data on under 71; any other code becomes the
						// generic error under code 1.
						if(servresp.code == 200){
							msg.obj = servresp.data;
							msg.what = 71;
							handler.sendMessage(msg);
							LogUtils.v(tag, servresp.data);
						}else{
							msg.obj = getResources().getString(R.string.dataerr);
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}catch(JSONException e){
						Message msg = Message.obtain();
						msg.obj = getResources().getString(R.string.dataerr);
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			});
		}else{
			Message msg = Message.obtain();
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
			handler.sendMessage(msg);
		}
	}
	/**
	 *@function:获得考试类型
	 */
	private void getTxList(){
		if(NetUtils.checkNet(getBaseContext())){
			ThreadUtils.exec(new Runnable() {

				@Override
				public void run() {
					try{
						Message msg = Message.obtain();
						//获得数据
						
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("subjectId",gp.Subject);
						jsonObject.accumulate("period",gp.Grade);
						String paramJson = jsonObject.toString();
						LogUtils.v(tag, paramJson);
						ServResp servresp = new ServResp();
						// A code 200 reply is handled under 100, which fills the exam type list.
						servresp = ServUtils.getLXTX(getApplication(), jsonObject.toString());
						
						if(servresp.code == 200){
							msg.obj = servresp.data;
							msg.what = 100;
							handler.sendMessage(msg);
							LogUtils.v(tag, servresp.data);
						}else{
							msg.obj = "试卷类型"+getResources().getString(R.string.dataerr);
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}catch(JSONException e){
						Message msg = Message.obtain();
						msg.obj = "试卷类型"+getResources().getString(R.string.dataerr);
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			});
		}else{
			Message msg = Message.obtain();
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
			handler.sendMessage(msg);
		}
		
	}
	/**
	 *@function:获得列表
	 *@param pid 父类ID 
	 * @param typecode 类别代码，6 时获取科次
	 */
	private void getList(final int pid, final int typecode){
		LogUtils.v(tag+"::getList", String.valueOf(pid)+"::"+String.valueOf(typecode));
		if(NetUtils.checkNet(getBaseContext())){
			ThreadUtils.exec(new Runnable() {
				
				@Override
				public void run() {
					try{
						Message msg = Message.obtain();
						//获得数据
						
						JSONObject jsonObject = new JSONObject("{}");
						jsonObject.accumulate("subjectId",gp.Subject);
						jsonObject.accumulate("period",gp.Grade);
						jsonObject.accumulate("type",current);
						jsonObject.accumulate("pid",pid);
						String paramJson = jsonObject.toString();
						LogUtils.v(tag, paramJson);
						ServResp servresp = new ServResp();
						// Typecode 6 calls getLXKC and any other calls getLXZJ; the reply is
						// posted under the typecode itself, so the handler needs a case with that
						// number.
						if(typecode==6){
							servresp = ServUtils.getLXKC(getApplication(), jsonObject.toString());
						}else{
							servresp = ServUtils.getLXZJ(getApplication(), jsonObject.toString());
						}
						LogUtils.v(tag, servresp.data);
						if(servresp.code == 200){
							msg.obj = servresp.data;
							msg.what = typecode;
							handler.sendMessage(msg);
						}else{
							// The typecode prefix, as in 6:::, shows which list failed.
							msg.obj = String.valueOf(typecode)+":::"+getResources().getString(R.string.dataerr);
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}catch(JSONException e){
						Message msg = Message.obtain();
						msg.obj = String.valueOf(typecode)+":::"+getResources().getString(R.string.dataerr);
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			});
		}else{
			Message msg = Message.obtain();
			msg.obj = getResources().getString(R.string.notnet);
			msg.what = 20;
			handler.sendMessage(msg);
		}
	}
	/**
	 *@function 初始化年份
	 */
	private void initYear(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		Vector<String> list = new Vector<String>();
		
		// Each year from five years back up to the current one is inserted at the front, so the
		// list runs newest first; 全部 is then put on top, giving seven entries with 全部 at index 0.
		for(int i = year-5;i <= year;i++){
			list.add(0, String.valueOf(i));
		}
		list.add(0, "全部");
		items_year = new String[list.size()];
		list.toArray(items_year);
	}
	
	private void initData(){
		//加载考试类型
		getTxList();
		//初始化地区
		String json = FileUtils.getJson(this, R.raw.area).trim().replace("\n", "");
		kc2 = gson.fromJson(json, CategoryList.class);
		if(kc2.data.size()>0){
			items_kc2 = new String[kc2.data.size()];
			for(int i = 0;i < kc2.data.size();i++){
				items_kc2[i] = kc2.data.get(i).Name;
			}
			et_select3_kc_5.setText(kc2.data.get(0).Name);
			kc_index_2 = 0;
		}else{
			kc_index_2 = -1;
		}
		
		//加载科次
		getList(0, 6);
		//加载年级
		switch(gp.Grade){
		// Grade codes 1, 2 and 3 get six, three and three grade names; any other code keeps the
		// single 全部 entry, which getTestPaper then passes to Common.getGradeVal as the grade text.
		case 1://小学
			items_kc1 = new String[6];
			items_kc1[0] = "一年级";
			items_kc1[1] = "二年级";
			items_kc1[2] = "三年级";
			items_kc1[3] = "四年级";
			items_kc1[4] = "五年级";
			items_kc1[5] = "六年级";
			break;
			
		case 2://初中
			items_kc1 = new String[3];
			items_kc1[0] = "初一";
			items_kc1[1] = "初二";
			items_kc1[2] = "初三";
			break;
			
		case 3://高中
			items_kc1 = new String[3];
			items_kc1[0] = "高一";
			items_kc1[1] = "高二";
			items_kc1[2] = "高三";
			break;
			default:
				break;
		}
		// The first grade is preselected, and the grade dialog only sets indices of 0 or more.
		kc_index_1 = 0;
		et_select3_kc_3.setText(items_kc1[0]);
		et_select3_kc_6.setText(items_year[0]);
	}
	public void setEditTextReadOnly(TextView view) { 
        // Only EditText views are changed; any other TextView is left as it is.
        if ( view instanceof EditText) {
            view.setCursorVisible(false);  //设置输入框中的光标不可见 
            view.setFocusable(false);  //无焦点 
            view.setFocusableInTouchMode(false);  //触摸时也得不到焦点 
        } 
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_last:
			finish();
			break;
			
		// Each dialog opens with item 0 checked whatever was chosen before, and a pick writes both
		// the shown text and the matching index.
		case R.id.ll_select_kc_3:
			//选择版本
			new AlertDialog.Builder(this).setTitle("选择版本")
					.setSingleChoiceItems(items_kc1, 0,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							et_select3_kc_3.setText(items_kc1[item]);
							kc_index_1 = item;
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
			break;
			
		case R.id.ll_select_kc_4:
			//选择类型
			new AlertDialog.Builder(this).setTitle("选择类型")
					.setSingleChoiceItems(items_kc3, 0,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							et_select3_kc_4.setText(items_kc3[item]);
							kc_index_3 = item;
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
			break;
			
		case R.id.ll_select_kc_5:
			//选择地区
			new AlertDialog.Builder(this).setTitle("选择地区")
					.setSingleChoiceItems(items_kc2, 0,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							et_select3_kc_5.setText(items_kc2[item]);
							kc_index_2 = item;
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
			break;
			
		case R.id.ll_select_kc_6:
			//选择年份
			new AlertDialog.Builder(this).setTitle("选择年份")
					.setSingleChoiceItems(items_year, 0,
					new DialogInterface.OnClickListener() {

						// No index is kept for the year; getTestPaper reads the shown text
						// instead.
						public void onClick(DialogInterface dialog, int item) {
							et_select3_kc_6.setText(items_year[item]);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
			break;
			
		case R.id.bt_bengin:
			// All checks happen inside getTestPaper, so pressing the button before the lists
			// arrive gives a prompt instead of a request.
			getTestPaper();
			break;
			default:
				break;
		}
	}

}
