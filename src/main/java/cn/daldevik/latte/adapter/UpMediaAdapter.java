/*
 * Shows each uploaded video as a row with its title, comment count, local cover image and
 * pause/progress controls, and runs a slice-by-slice upload for rows in state "0". uploadVideo
 * first posts an init request, then uploadVideoById sends one slice. When a slice succeeds,
 * Success deletes that slice's row and file, then either sends the next slice or, once none are
 * left, posts a final confirmation and marks the item "1". The paused set, the
 * position-to-progress-bar map and the byte counters belong to the adapter, and both the click
 * handlers and the network callbacks read them. A long press deletes a video with its slices, and
 * a tap opens the detail screen of a finished video.
 */
package cn.daldevik.latte.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.myupload.FragmentMedia;
import cn.daldevik.latte.activity.mysubject.found.FoundDetailPlayActivity;
import cn.daldevik.latte.activity.mysubject.found.FoundMaskedDetailActivity;
import cn.daldevik.latte.db.UpLoadVideoFilesDB;
import cn.daldevik.latte.db.UpLoadVideosDB;
import cn.daldevik.latte.entity.UploadVideoFiles;
import cn.daldevik.latte.entity.UploadVideos;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.utils.DHttpUtils;
import cn.daldevik.latte.utils.ImageUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.utils.VideoUtils;
import cn.daldevik.latte.widget.MessageDialog;
import cn.daldevik.latte.widget.RoundProgressBar;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload state strings used by the rows: "0" waiting to start, "3" uploading, "2" paused or
 * failed, "1" finished; getView picks which control to show from them.
 */
public class UpMediaAdapter extends ListAdapter<UploadVideos> {

	/**
	 * Cover images are local files, cached in memory and on disc, with the default drawable shown
	 * while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Maps a list position to the progress bar last bound there, so network callbacks, which only
	 * know the position, can reach the bar on screen.
	 */
	private Map<Integer, RoundProgressBar> maps = new HashMap<Integer,RoundProgressBar>();
	
	//记录当前已上传的长度
	private int currentCount;
	
	//记录最后一次传的进度
	private int linshiCount;
	
	/**
	 * 总数
	 */
	private int count;
	/**
	 * Reset to 0 when an upload starts, then set to the item's file size on every progress
	 * callback, where it becomes the bar's max.
	 */
	protected int sum;
	
	// The rows the user has paused; each one's chain of slices stops, the others go on.
	protected Set<UploadVideos> paused = new HashSet<UploadVideos>();
	
	public UpMediaAdapter(Activity context) {
		super(context);
		this.currentCount = 0;
		configOptions();
	}
	
	private void configOptions(){
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defeat_bg)
				.showImageForEmptyUri(R.drawable.defeat_bg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.defeat_bg)
				.cacheInMemory(true)  
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
	}
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UploadVideos item = mList.get(position);
		final ViewHold hold;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myupload_media_item, null);
			hold = new ViewHold(convertView) ;
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		
		if (item != null) {
			hold.tv_title.setText(item.getVideoName());
			hold.tv_discusscount.setText(item.getCommentsCount());
			ImageLoader.getInstance().displayImage("file://"+item.getVideoImageUrl(),hold.imageView1, options);
			// State "0" starts the upload here; uploadVideo switches it to "3" at once, so the
			// rebinds caused by notifyDataSetChanged in progress callbacks do not start it again.
			if (item.getUploadState().equals("0")) {
				hold.iv_pause.setVisibility(View.INVISIBLE);
				hold.progressBar.setVisibility(View.VISIBLE);
				uploadVideo(item, hold.progressBar,position);
			}else if (item.getUploadState().equals("2")){
				hold.iv_pause.setVisibility(View.VISIBLE);
				hold.progressBar.setVisibility(View.INVISIBLE);
			}else if (item.getUploadState().equals("1")) {
				hold.iv_pause.setVisibility(View.INVISIBLE);
				hold.progressBar.setVisibility(View.INVISIBLE);
			}else if (item.getUploadState().equals("3")) {
				hold.iv_pause.setVisibility(View.INVISIBLE);
				hold.progressBar.setVisibility(View.VISIBLE);
			}
			
			// If this position's bar belongs to another recycled view, copy its max and progress
			// into the new bar and make the new bar the target of later callbacks.
			RoundProgressBar pro = maps.get(position);
			if (pro !=null) {
				if (pro!=hold.progressBar) {
					hold.progressBar.setMax(pro.getMax());
					hold.progressBar.setProgress(pro.getProgress());
					maps.put(position, hold.progressBar);
				}
			}
			// Resuming clears the pause mark before calling uploadVideo, which does nothing for an
			// item still in the paused set.
			hold.iv_pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					paused.remove(item);
					hold.iv_pause.setVisibility(View.INVISIBLE);
					hold.progressBar.setVisibility(View.VISIBLE);
					uploadVideo(item, hold.progressBar,position);
				}
			});
			
			// Pausing marks the row and saves state "2"; the slice in flight still finishes, but
			// its success does not start the next slice.
			hold.progressBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					paused.add(item);
					item.setUploadState("2");
					hold.iv_pause.setVisibility(View.VISIBLE);
					hold.progressBar.setVisibility(View.INVISIBLE);
					UpLoadVideosDB.getInstance(mContext).updateOne(item);
				}
			});
		}

		// Only finished rows (state "1") open a detail screen, chosen by category "MTV" or "CVVO";
		// other rows ignore taps.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (item.getUploadState().equals("1") && item.getCategory().equals("MTV")) {
					Intent intent =new Intent(mContext, FoundDetailPlayActivity.class);
					intent.putExtra("key_video_id", item.getVideoId());
					mContext.startActivityForResult(intent, FragmentMedia.REQCODE_PLAY_DETAIL);
				}else if (item.getUploadState().equals("1") && item.getCategory().equals("CVVO")) {
					Intent intent =new Intent(mContext, FoundMaskedDetailActivity.class);
					intent.putExtra("key_video_id", item.getVideoId());
					mContext.startActivityForResult(intent, FragmentMedia.REQCODE_PLAY_DETAIL);
				}
			}
		});
		
		//长按删除
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDialog("确认要删除该视频？", item);
				return true;
			}
		});
		return convertView ;
	}
	
	//弹窗删除
		private void showDialog(String msg,final UploadVideos item) {
			
			// The second button confirms: it deletes the stored row, the cover image, and each
			// slice file with its slice row, then drops the item from the adapter.
			MessageDialog msgDialog = new MessageDialog(mContext);
			msgDialog.setMessage(msg);
			msgDialog.setBtn2ClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//删除列表信息
					UpLoadVideosDB.getInstance(mContext).deleteForId(item.getVideoId());
					//删除背景图
					ImageUtil.deleteFile(item.getVideoImageUrl());
					//删除视频切片
					UpLoadVideoFilesDB fileDb = UpLoadVideoFilesDB.getInstance(mContext);
					ArrayList<UploadVideoFiles> filsList = fileDb.queryWbForId(item.getVideoId());
					if (filsList.size()>0) {
						for (int i = 0; i < filsList.size(); i++) {
							VideoUtils.deleteVideo(item.getVideoId(),filsList.get(i).getFileName());
							fileDb.deleteForId(String.valueOf(filsList.get(i).getFileId()));
						}
					}
					mList.remove(item);
					notifyDataSetChanged();
					
				}
			});
			msgDialog.show();
		}
		

		/**
		 * 初始化上传方法
		 * @param item 整个视屏对象
		 * @param proBar 进度条对象
		 * @param position 第几个
		 */
		public synchronized void uploadVideo(final UploadVideos item,final RoundProgressBar proBar,final int position){
			// The first bar registered for a position stays; a later call with another bar does
			// not replace it here, only getView does.
			if (maps.get(position) == null) {	
				maps.put(position, proBar);		
			}
			// Set in memory only, not saved; it keeps getView from restarting the upload and keeps
			// the progress bar shown.
			item.setUploadState("3");
			if(!paused.contains(item)){
				UpLoadVideoFilesDB videoFileDb = UpLoadVideoFilesDB.getInstance(mContext);
				final List<UploadVideoFiles> list = videoFileDb.queryWbForId(item.getVideoId());
				count = list.size();
				// No slice rows left means every slice has already been sent, so only the final
				// confirmation is still owed; it marks the item done.
				if (count==0) {
					Success(null, position, item, null);
				}else {
					sum = 0;
					// The item's own ids, which each slice and the final UPLOADSUCCESS call send,
					// so two videos can upload at once.
					String category = item.getCategory();
					String relativeId = item.getRelativeID();
					String uuid = item.getUuId();
					String clientFilename = item.getClientFileName();
					// These four values go with every slice and with the final confirmation; if
					// any is empty nothing is sent and the item stays in state "3" in memory.
					if(StringUtil.empty(category) || StringUtil.empty(relativeId)|| StringUtil.empty(uuid) || StringUtil.empty(clientFilename)){
						ToastMaster.popTextToast(mContext, "上传异常");
						return;
					}
					
					// With no stored cookie store no request is made, and the item is left in
					// state "3".
					if(MyCookieStore.cookieStore != null){
						HttpUtils httpa = new HttpUtils();
						httpa.configCookieStore(MyCookieStore.cookieStore);
						// The init request carries no parameters; only its success starts sending
						// slices, and its failure saves state "2" so the user can resume later.
						httpa.send(HttpRequest.HttpMethod.POST,BaseRequest.UPLOADAPPINIT,new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								ToastMaster.popTextToast(mContext, "网络异常 下次继续上传");
								item.setUploadState("2");
								UpLoadVideosDB.getInstance(mContext).updateOne(item);
								notifyDataSetChanged();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// 只上传第一个切片，其余切片在其成功后依次上传
								for (UploadVideoFiles uploadVideoFiles : list) {
									if (uploadVideoFiles !=null) {
										uploadVideoById(uploadVideoFiles,item,position);
									}
									break;
								}
							}
						});
					}
				}
			}
			
		}
		
		/**
		 * 
		 * @param video
		 * @param item
		 * @param position
		 */
		private void uploadVideoById(final UploadVideoFiles video,final UploadVideos item,final int position){
			// Tapping the progress bar pauses this row alone. It is checked only here and in
			// uploadVideo, so the chain stops when the next slice would start.
			if (!paused.contains(item) && MyCookieStore.cookieStore != null) {
				final DHttpUtils dHttp = new DHttpUtils();
				dHttp.http = new HttpUtils();
				// The slice's file name must parse as an integer; it is kept on dHttp so Success
				// can rebuild the path of the file to delete.
				dHttp.upload_id = Integer.parseInt(video.getFileName());
				final RequestParams params = new RequestParams();
				params.addBodyParameter("category", item.getCategory());
				params.addBodyParameter("relativeId", item.getRelativeID());
				params.addBodyParameter("uuid", item.getUuId());
				params.addBodyParameter("clientFilename", item.getClientFileName());
				
				// Path pattern: <external storage>/daldevik/<videoId><fileName>.3gp.
				params.addBodyParameter("fileData", new File(Environment.getExternalStorageDirectory()+"/daldevik/"+item.getVideoId()+video.getFileName()+".3gp"));
				
				dHttp.http.configCookieStore(MyCookieStore.cookieStore);
				// Every slice posts the same four values as the confirmation, plus the slice file
				// as fileData.
				dHttp.http.send(HttpRequest.HttpMethod.POST,BaseRequest.UPLOADM3U8, params, new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastMaster.popTextToast(mContext, "上传异常 下次继续上传");
						item.setUploadState("2");
						UpLoadVideosDB.getInstance(mContext).updateOne(item);
						notifyDataSetChanged();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Success(dHttp,position,item,video);
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						// Any exception here, such as a non-numeric file size, is printed and that
						// progress update is skipped.
						try {
							RoundProgressBar proBar = maps.get(position);
							sum = Integer.valueOf(item.getFileSize());
							proBar.setMax(sum);
							if (isUploading) {
								if (current ==0 ) {
									//网络中断 恢复原来进度条状态
									currentCount += linshiCount;
								}else {
									proBar.setProgress(currentCount+(int)current);
									notifyDataSetChanged();
									linshiCount = (int)current;
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			
			}
			
		}
		
		/**
		 * Called after a slice uploads, with its DHttpUtils and row, or with nulls when no slice
		 * is left; dHttp must be non-null whenever video2 is.
		 */
		private void Success(DHttpUtils dHttp,final int position,final UploadVideos item,UploadVideoFiles video2){
			// video2 is null when no slice is left and only the final confirmation is owed.
			if (video2 != null) {
				// Removing the row first means the query below sees only slices still to be sent.
				UpLoadVideoFilesDB.getInstance(mContext).deleteForId(String.valueOf(video2.getFileId()));
				//删除切片文件
				File videoFile = new File(Environment.getExternalStorageDirectory()+"/daldevik/"+item.getVideoId()+String.valueOf(dHttp.upload_id)+".3gp");
				if(videoFile.exists()){
					videoFile.delete();     //不可恢复
				}
			}
			UpLoadVideoFilesDB videoFileDb = UpLoadVideoFilesDB.getInstance(mContext);
			List<UploadVideoFiles> listt = videoFileDb.queryWbForId(item.getVideoId());
			// With no slices left, the bar is filled and the confirmation tells the server the
			// whole video has arrived.
			if (listt.size()==0) {
				final RoundProgressBar proBar = maps.get(position);
				proBar.setProgress(proBar.getMax());
				final HttpUtils http = new HttpUtils();
				final RequestParams params = new RequestParams();
				params.addBodyParameter("category", item.getCategory());
				params.addBodyParameter("relativeId", item.getRelativeID());
				params.addBodyParameter("uuid", item.getUuId());
				params.addBodyParameter("clientFilename", item.getClientFileName());
				http.configCookieStore(MyCookieStore.cookieStore);
				http.send(HttpRequest.HttpMethod.POST, BaseRequest.UPLOADSUCCESS, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed confirmation closes the whole activity, after a two-second
						// sleep on a background thread.
						ToastMaster.popTextToast(mContext, "上传异常 ");
						proBar.setVisibility(View.INVISIBLE);
						new Thread(new Runnable() {
							@Override
							public void run() {
								SystemClock.sleep(2000);
								mContext.finish();
							}
						}).start();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						SLog.v("UpMediaAdapter", System.currentTimeMillis()+"----------------");
						String result = arg0.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only a "Y" result marks the item done, saves it and resets the byte
							// counters for the next upload; any other result, or a body that isn't
							// JSON, leaves the item unchanged.
							if ("Y".equals(jsonObject.get("result"))) {
								currentCount = 0;
								linshiCount = 0;
								ToastMaster.popTextToast(mContext,"上传成功");
								proBar.setVisibility(View.INVISIBLE);
								item.setUploadState("1");
								UpLoadVideosDB.getInstance(mContext).updateOne(item);
							    if (maps.get(position)!=null) {
							    	maps.remove(position);
								}
							    notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}else {
				// Otherwise send the first remaining slice; the chain goes on one slice per
				// success.
				for (UploadVideoFiles uploadVideoFiles2 : listt) {
					uploadVideoById(uploadVideoFiles2,item,position);
					break;
				}
			}
		}
		
	
	/**
	 * Holds a row's views so recycled rows skip findViewById; both controls start hidden, and
	 * getView shows one of them for states "0", "2" and "3".
	 */
	class ViewHold{

		TextView tv_title;
		ImageView imageView1;
		TextView tv_discusscount;
		ImageView iv_pause;
		RoundProgressBar progressBar;
		
		public ViewHold(View view) {
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			imageView1 = (ImageView) view.findViewById(R.id.imageView1);
			tv_discusscount = (TextView) view.findViewById(R.id.tv_discusscount);
			iv_pause = (ImageView) view.findViewById(R.id.iv_pause);
			iv_pause.setVisibility(View.INVISIBLE);
			progressBar = (RoundProgressBar) view.findViewById(R.id.progress);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

}
