/*
 * Lets the user create or edit a course record attached to a dossier, with a title, a visit date,
 * a remark and up to a grid of pictures. onCreate reads the intent extras and wires the views in
 * init, then sets defaults or edit-mode visibility in loadData, then fetches the title types for
 * the picker. Saving uploads any selected pictures through ImageUploader and then calls submit,
 * which merges the uploaded picture JSON into the attachment array and calls the add or update API
 * depending on courseId. The onSubmit and isCompress flags hand the upload over to
 * compressCallback when compression is still running at save time.
 */
package com.dorvavan.common.module.activity.record;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.activity.UeGPBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.DialogFactory;
import unnamed.ImageSelector;
import unnamed.ImageUploader;
import unnamed.LoginCallback;
import unnamed.ResultCallback;
import unnamed.ValidateUtils;

public class CourseAddActivity extends UeGPBaseActivity implements View.OnClickListener {
	/**
	 * Read from the "id" extra (-1 if absent); sent with every add or update and stored as "id" in
	 * each title-picker item.
	 */
	protected int dossierId;
	/**
	 * -1 means a new record; any other value switches to edit mode: changed title, update API
	 * instead of add, and a possible delete button.
	 */
	protected int courseId = -1;
	/**
	 * Values of 1 or less show the delete button when editing a record.
	 */
	protected int enterMode=0;
	/**
	 * Item descriptions for the title picker, appended by initTitleTypes; it stays empty until
	 * findRecordTypes succeeds.
	 */
	protected List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

	protected DialogFactory dialogUtil;

	protected EditText remark_et;
	protected TextView visit_tv, title_tv, delete_tv, save_tv;
    protected ImageSelector mImageUtil;
    protected ImageUploader upload;
    /**
     * Set when save is pressed so that compressCallback knows to start the upload that onClick put
     * off.
     */
    protected boolean onSubmit = false;
    /**
     * False only between a multi-image pick in onActivityResult and the call to compressCallback.
     */
    protected boolean isCompress = true;
    /**
     * Marks compression finished; if save was pressed meanwhile, it clears the flag and uploads
     * the current files, so a save during compression is not lost.
     */
    protected ResultCallback compressCallback = new ResultCallback() {
		@Override
		public void onResult(Object... results) {
			isCompress = true;
			if (CourseAddActivity.this.onSubmit) {
				onSubmit = false;
				List<File> files = mImageUtil.getFiles();
				upload.upload(files);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResourceIds.Layout.act_course_add);
		
		// init must run first because loadData writes to the views it looks up; the title-type
		// request then completes asynchronously.
		init();
		loadData(true);
		getDiagnosisList();
	}

	private void init() {
		dialogUtil = new DialogFactory(this);
		Intent intent = getIntent();
		dossierId = intent.getIntExtra("id", -1);
		enterMode=intent.getIntExtra("enterMode", 0);
		courseId = getIntent().getIntExtra("courseId", -1);
		// three picture columns across the screen width minus 60dp
		int w = (int) (DorvavanApp.dm.widthPixels - 60 * DorvavanApp.dm.density) / 3;
        mImageUtil = new ImageSelector(this,this, (GridLayout) findViewById(AppResourceIds.Id.pic_gl), w, 6);
        findViewById(AppResourceIds.Id.back_iv).setOnClickListener(this);
        save_tv = (TextView)findViewById(AppResourceIds.Id.save_tv);
        save_tv.setOnClickListener(this);
        delete_tv = (TextView)findViewById(AppResourceIds.Id.delete_tv);
        delete_tv.setOnClickListener(this);
        title_tv = (TextView)findViewById(AppResourceIds.Id.title_tv);
        title_tv.setOnClickListener(this);
        visit_tv = (TextView)findViewById(AppResourceIds.Id.visit_tv);
        visit_tv.setOnClickListener(this);
        remark_et = (EditText)findViewById(AppResourceIds.Id.remark_et);
        // stat 1 passes the uploaded map (keyed by local file path) to submit; any other stat
        // drops the loading dialog and asks the user to retry, leaving the form as is.
        upload = new ImageUploader(this) {
			@Override
			protected void onUploadResult(int stat, HashMap<String, HashMap<String, String>> uploaded) {
				if (stat == 1) {
					submit(uploaded);
				} else {
					if(loading!=null) loading.dismiss();
					AppUtils.showToast("图片上传失败,请重试");
				}
			}
		};
		// In edit mode the form is filled from the "CourseJson" extra; malformed JSON is only
		// logged, leaving the fields empty.
		if (courseId!=-1) {	
			((TextView)findViewById(AppResourceIds.Id.text_title)).setText("修改病程");
			String json = intent.getStringExtra("CourseJson");
			if (!ValidateUtils.isEmpty(json)) {
				try {
					JSONObject jsonObject=new JSONObject(json);
					buildJson(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks rejected by ClickGuard are dropped before any handling.
		if (!ClickGuard.isClickAllowed()) {
			return;
		}
		int id = v.getId();
		if (id == AppResourceIds.Id.back_iv) {
			finish();
		} else if (id == AppResourceIds.Id.delete_tv) {
        	// After confirmation, the delete request runs with courseId; resCode 0 returns
        	// RESULT_OK and closes, other codes go to handleStatus, and onFinish removes the
        	// loading dialog on every outcome.
        	DialogFactory.showOkCancelDialog(this, "确定删除病程记录？", "确定", "取消", new ResultCallback() {
				@Override
				public void onResult(Object... results) {
					super.onResult(results);
					loading.showLoading(CourseAddActivity.this);
					ApiRequests2.deleteDossierRecord(CourseAddActivity.this, courseId, new LoginCallback(CourseAddActivity.this) {
						@Override
						public void onSuccess(Response response, JSONObject jsonObject) {
							super.onSuccess(response, jsonObject);
							int resCode = jsonObject.optInt("resCode");
							if (resCode == 0) {
								AppUtils.showToast("删除成功！");
								setResult(RESULT_OK);
								finish();
							}else{
								handleStatus(resCode, jsonObject.optString("resMsg"));
							}
						}
						@Override
						public void onFinish() {
							super.onFinish();
							if(loading!=null) loading.dismiss();
						}
					});
				}
			}, null);
        }else if(id==AppResourceIds.Id.visit_tv)
        {
        	dialogUtil.showDatePicker(visit_tv);
        } else if (id == AppResourceIds.Id.save_tv) {
          // Set before the file check so a save made while compression runs is picked up later by
          // compressCallback.
          onSubmit = true;
          List<File> files = mImageUtil.getFiles();
          if (files != null && files.size() > 0) {
			loading.showLoading(this,false);
			// If compression is still running, nothing is uploaded here; compressCallback starts
			// the upload once it finishes.
			if (isCompress) {
				upload.upload(files);
				
			}
		}else{
			// With no pictures, submit runs straight away with a null upload map.
			loading.showLoading(this);
			submit(null);
		}
        }else if(id==AppResourceIds.Id.title_tv)
        {
        	// Builds the title picker from mapList at a height of dp300; each button is keyed by
        	// its text, and tapping it copies that text into title_tv.
        	int height=AppUtils.getDimen(AppResourceIds.Dimen.dp300);
            final Dialog dlg = new Dialog(this, AppResourceIds.Style.mDialog);       
            Map<String, Button> map=DialogFactory.buildItemsDialog(this, dlg, mapList, height);
            for ( final  Object key : map.keySet().toArray()) {
            	map.get(key.toString()).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						title_tv.setText((String)key);
						dlg.dismiss();
					}
				});
			}
        	
        }
		
		
	}

    /**
     * An empty visit date sends doctorTime 0; otherwise the text is parsed as yyyy-MM-dd into
     * epoch milliseconds. attach starts from the selector's already-selected JSON, and each
     * uploaded picture's "json" string is appended in path order; paths with no entry in the map
     * are skipped and unparsable JSON is logged and skipped.
     */
    protected void submit(HashMap<String, HashMap<String, String>> uploaded) {
    	String title = title_tv.getText().toString();
        String content = remark_et.getText().toString();
		long doctorTime = 0l;
        String timestamp = visit_tv.getText().toString();
        if(!ValidateUtils.isEmpty(timestamp))
		doctorTime = DateUtil.parseDate(timestamp, "yyyy-MM-dd").getTime();
		    JSONArray attach = mImageUtil.getSelectedJson();
	if (uploaded != null) {
			List<String> paths = mImageUtil.getPaths();
			for (int i = 0; i < paths.size(); i++) {
				HashMap<String, String> data = uploaded.get(paths.get(i));
				if (data != null) {
					String json = data.get("json");
					try {
						attach.put(new JSONObject(json));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
        }
	}
       // Both branches handle the response the same way; only the request differs by whether
       // courseId is set.
       if (courseId!=-1) {
		  ApiRequests2.updateDossierRecord(this, courseId, title, content, dossierId, doctorTime, attach, new LoginCallback(this) {
		  			@Override
		  			public void onSuccess(Response response, JSONObject jsonObject) {
		  				super.onSuccess(response, jsonObject);
		  				int resCode = jsonObject.optInt("resCode");
		  				if (resCode == 0) {
		  					AppUtils.showToast("提交成功！");
		  					setResult(RESULT_OK);
		  					finish();
		  				}else{
		  					handleStatus(resCode, jsonObject.optString("resMsg"));
		  				}
		  			}
		  			@Override
		  			public void onFinish() {
		  				super.onFinish();			
		  				if(loading!=null) loading.dismiss();
		  			}
		  		});	
         }else{
       ApiRequests2.addDossierRecord(this, title, content, dossierId, doctorTime, attach, new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject jsonObject) {
				super.onSuccess(response, jsonObject);
				int resCode = jsonObject.optInt("resCode");
				if (resCode == 0) {
					AppUtils.showToast("提交成功！");
					setResult(RESULT_OK);
					finish();
				}else{
					handleStatus(resCode, jsonObject.optString("resMsg"));
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();			
				if(loading!=null) loading.dismiss();
			}
		});	
       }
	}
    
    /**
     * Runs without a loading dialog; on success the returned list fills the title picker.
     */
    protected void getDiagnosisList() {
		ApiRequests2.findRecordTypes(this, new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject jsonObject) {
				super.onSuccess(response, jsonObject);
				int resCode = jsonObject.optInt("resCode");
				if (resCode == 0) {
					JSONArray pgResultList=jsonObject.optJSONArray("pgResultList");
					initTitleTypes(pgResultList);
				}else{
					handleStatus(resCode, jsonObject.optString("resMsg"));			
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
    /**
     * Appends one item per entry without clearing mapList, so each call adds to the list. The
     * first entry gets the top-corner background and the last the bottom-corner one, so a single
     * entry (i == 0) gets only the top-corner one.
     */
    protected void initTitleTypes(JSONArray pgResultList) {
    	if (pgResultList!=null&&pgResultList.length()>0) {
    		
		for (int i = 0; i < pgResultList.length(); i++) {
			JSONObject jsonObject=pgResultList.optJSONObject(i);
			Map<String, Object> item=new HashMap<String, Object>();
			item.put("id", dossierId);
			item.put("padding", AppUtils.getDimen(AppResourceIds.Dimen.dp13));
			item.put("margin", 0);
			item.put("size", 18);
			item.put("words", jsonObject.optString("title"));
			item.put("color", AppResourceIds.Color._494949);
			if (i==0) {
				item.put("background", AppResourceIds.Drawable.btn_background_top_corner);
			}else if (i==pgResultList.length()-1) {
				item.put("background", AppResourceIds.Drawable.btn_background_bottom_corner);
			}else{
				item.put("background", AppResourceIds.Drawable.btn_backgrund);
			}
			mapList.add(item);
		}
    	
    }
    }
    protected void buildJson(JSONObject jsonObject) {
		if (jsonObject!=null) {
			// optLong returns 0 when "doctorTime" is absent, and that 0 is what gets formatted.
			String sTime=DateUtil.formatDate(jsonObject.optLong("doctorTime"));
			String sTitle=jsonObject.optString("title");
			String sContent=jsonObject.optString("content");
        	visit_tv.setText(sTime);
        	title_tv.setText(sTitle);
			remark_et.setText(sContent);

			// Puts the cursor after the loaded remark text.
			remark_et.setSelection(sContent.length());
			JSONArray pictures=jsonObject.optJSONArray("picList");
		if (pictures!=null&&pictures.length()>0) {
			mImageUtil.addJsonImages(pictures);
		}
		}
	}
    
	@Override
	protected void loadData(boolean showLoading) {
		// 判断病程是否可编辑
		if (courseId!=-1)
		{
			// The showLoading argument is not used here.
			if (enterMode<=1) {
				delete_tv.setVisibility(View.VISIBLE);
			}else {
				delete_tv.setVisibility(View.GONE);
			}
		}else{
			// submit later parses this text with the yyyy-MM-dd pattern.
			visit_tv.setText(DateUtil.formatIsoDate(new Date()));
			delete_tv.setVisibility(View.GONE);
			title_tv.setText("首诊");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			// Only request code 2 is handled. A multi-pick result adds every path, marks
			// compression as running and compresses them in the background; otherwise a single Uri
			// is taken from the intent, or from the selector's stored imageUri when the intent
			// carries none, and is compressed synchronously before being added.
			if (requestCode == 2) {
				if (data != null && data.hasExtra("imageList")) {
					ArrayList<String> paths = data.getStringArrayListExtra("imageList");
					for (int i = 0; i < paths.size(); i++) mImageUtil.addImage(paths.get(i));
					isCompress = false;
					mImageUtil.compressAll(paths, compressCallback);
				} else {
					Uri uri = null;
					if (data != null && data.getData() != null) {
						uri = data.getData();
					} else {
						uri = mImageUtil.imageUri;
					}
					if (uri != null) {
						String path = mImageUtil.compressUri(uri);
						mImageUtil.addImage(path);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
