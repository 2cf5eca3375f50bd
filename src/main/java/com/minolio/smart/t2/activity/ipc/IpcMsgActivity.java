/*
 * Lists the stored camera messages and opens the file behind one when its thumbnail is tapped.
 * onCreate loads every message from IpcMsgDao once, reverses that order and keeps it in data,
 * which the inner adapter reads for its count and rows. Each row shows the time, the device alias,
 * an event text and a thumbnail decoded from the message's file, which is a video frame for type 2
 * and a scaled-down picture otherwise. Tapping the thumbnail starts IpcVideoActivity or
 * IpcPictureActivity with the path as "_path", or shows a toast if the file is gone.
 */
package com.minolio.smart.t2.activity.ipc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.IpcMsg;
import com.minolio.smart.t2.dao.IpcMsgDao;
import com.minolio.smart.t2.util.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息记录
 * 
 */
public class IpcMsgActivity extends BaseActivity {
	private ListView listView;
	private List<IpcMsg> data;
	private MsgAdapter adapter;
	private String did;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ipc_msg);
		initToolbar();

		did = getIntent().getStringExtra("_did");

		// A null result from the DAO becomes an empty list, so getCount returns 0 instead of
		// failing.
		data = IpcMsgDao.getAll();
		if (data == null)
			data = new ArrayList<IpcMsg>();
		// Reversal puts the message the DAO returns last at the top of the list.
		Collections.reverse(data);

		listView = (ListView) findViewById(R.id.list);
		adapter = new MsgAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolbar.setNavigationIcon(R.mipmap._back);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns a frame of the video at path, or null when the source cannot be opened or no frame
	 * can be read; release runs in finally so the retriever is freed on success and on failure.
	 */
	private Bitmap getVideoThumb(String path) {  
	    MediaMetadataRetriever media = new MediaMetadataRetriever();
	    Bitmap bitmap = null;
	    try {  
	        media.setDataSource(path);  
	        // The time is in microseconds, so 1000 asks for the frame near 1 ms;
	        // OPTION_PREVIOUS_SYNC takes the sync frame at or before that time.
	        bitmap = media.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
	    } catch (IllegalArgumentException e) {  
	        e.printStackTrace();  
	    } catch(RuntimeException e) {
	    	// Any other runtime failure from the retriever is printed and also yields null.
	    	e.printStackTrace();  
	    } finally {
	    	try {
	    		media.release();  
	    	} catch(Exception e) {
	        	e.printStackTrace();  
	        }  
	    }  
	    return bitmap;  
	} 

	/**
	 * Adapter over the activity's data list; rows and ids follow list positions, so it reads data
	 * directly rather than a copy.
	 */
	private class MsgAdapter extends BaseAdapter {
		public MsgAdapter() {
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public IpcMsg getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it does not stay with a message if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgViewHolder viewHolder;
			// A new row is inflated and its child views looked up once, then kept in the tag; a
			// recycled row reuses that holder and is rebound below.
			if (convertView == null) {
				viewHolder = new MsgViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.ipc_msg_item, parent, false);
				viewHolder.ivType = (ImageView) convertView.findViewById(R.id.img1);
				viewHolder.ivThumb = (ImageView) convertView.findViewById(R.id.img2);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.tvCamera = (TextView) convertView.findViewById(R.id.text2);
				viewHolder.tvEvent = (TextView) convertView.findViewById(R.id.text3);
				viewHolder.tvMedia = (TextView) convertView.findViewById(R.id.text4);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MsgViewHolder) convertView.getTag();
			}
			// Final so the click listener created below still sees this row's item and path.
			final IpcMsg item = data.get(position);
			viewHolder.tvTime.setText(getString(R.string.msg_alarm_event, item.getTime()));
			viewHolder.tvCamera.setText(getString(R.string.msg_alarm_device, item.getAlias()));
			final String filePath = item.getPath();
			Bitmap thumb = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of the width and height, e.g. a 1280x720
			// picture becomes 320x180, a sixteenth of the pixels.
			opts.inSampleSize = 4;
			// Type 2 is a video and gets a frame as its thumbnail; types 1 and 3 to 6 are decoded
			// as pictures. Any other type leaves ivType, tvEvent and tvMedia as they were. ivThumb
			// starts from the layout's placeholder, so a recycled row shows no earlier item's picture.
			viewHolder.ivThumb.setImageResource(R.drawable.ipc_thumb);
			switch (item.getType()) {
			case 1:
				viewHolder.ivType.setImageResource(R.mipmap.ipc_msg_picture);
				viewHolder.tvEvent.setText(R.string.msg_alarm_log_1);
				viewHolder.tvMedia.setText(R.string.msg_alarm_picture);
				// The file is decoded only if it exists; decodeFile returns null for data it
				// cannot read, and then the placeholder stays.
				if (new File(filePath).exists()) {
					thumb = BitmapFactory.decodeFile(filePath, opts);
					if (thumb != null)
						viewHolder.ivThumb.setImageBitmap(thumb);
				}
				break;
			case 2:
				viewHolder.ivType.setImageResource(R.mipmap.ipc_msg_video);
				viewHolder.tvTime.setText(getString(R.string.msg_alarm_event, item.getTime()));
				viewHolder.tvEvent.setText(R.string.msg_alarm_log_2);
				viewHolder.tvMedia.setText(R.string.msg_alarm_video);
				if (new File(filePath).exists()) {
					// The frame is read each time the row is bound; a null frame leaves the
					// placeholder.
					thumb = getVideoThumb(filePath);
					if (thumb != null)
						viewHolder.ivThumb.setImageBitmap(thumb);
				}
				break;
			case 3:
				viewHolder.ivType.setImageResource(R.mipmap.ipc_msg_alarm);
				viewHolder.tvEvent.setText(R.string.msg_alarm_log_3);
				viewHolder.tvMedia.setText(R.string.msg_alarm_picture);
				if (new File(filePath).exists()) {
					thumb = BitmapFactory.decodeFile(filePath, opts);
					if (thumb != null)
						viewHolder.ivThumb.setImageBitmap(thumb);
				}
				break;
			case 4:
				viewHolder.ivType.setImageResource(R.mipmap.ipc_msg_alarm);
				viewHolder.tvEvent.setText(R.string.msg_alarm_log_4);
				viewHolder.tvMedia.setText(R.string.msg_alarm_picture);
				if (new File(filePath).exists()) {
					thumb = BitmapFactory.decodeFile(filePath, opts);
					if (thumb != null)
						viewHolder.ivThumb.setImageBitmap(thumb);
				}
				break;
			case 5:
				viewHolder.ivType.setImageResource(R.mipmap.ipc_msg_alarm);
				viewHolder.tvEvent.setText(R.string.msg_alarm_log_5);
				viewHolder.tvMedia.setText(R.string.msg_alarm_picture);
				if (new File(filePath).exists()) {
					thumb = BitmapFactory.decodeFile(filePath, opts);
					if (thumb != null)
						viewHolder.ivThumb.setImageBitmap(thumb);
				}
				break;
			case 6:
				viewHolder.ivType.setImageResource(R.mipmap.ipc_msg_alarm);
				viewHolder.tvEvent.setText(R.string.msg_alarm_log_6);
				viewHolder.tvMedia.setText(R.string.msg_alarm_picture);
				if (new File(filePath).exists()) {
					thumb = BitmapFactory.decodeFile(filePath, opts);
					if (thumb != null)
						viewHolder.ivThumb.setImageBitmap(thumb);
				}
				break;
			}

			// Each bind sets a new listener, replacing the one a recycled row had, and the file is
			// checked again at tap time because it may have been removed after the row was drawn.
			viewHolder.ivThumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (new File(filePath).exists()) {
						Intent it;
						if (item.getType() == 2)
							it = new Intent(IpcMsgActivity.this, IpcVideoActivity.class);
						else
							it = new Intent(IpcMsgActivity.this, IpcPictureActivity.class);
						it.putExtra("_path", filePath);
						startActivity(it);
					} else {
						UIHelper.toastShort(IpcMsgActivity.this, R.string.file_is_not_exists);
					}
				}
			});

			return convertView;
		}

		/**
		 * Holds a row's child views so getView does not search for them on every bind.
		 */
		private class MsgViewHolder {
			ImageView ivType;
			ImageView ivThumb;
			TextView tvTime;
			TextView tvCamera;
			TextView tvEvent;
			TextView tvMedia;
		}
	}
}
