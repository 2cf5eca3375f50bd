/*
 * Edits the numbered zone names kept as one string on the shared host record. The stored string is
 * parsed into key/value pairs for the list, and tapping a row fills the picker and text field from
 * it. The right button adds or replaces one zone, rewrites and saves the host, shows the progress
 * dialog and sends an SMS for that zone.
 */
package com.minolio.smart.t6;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.adapter.ZonesAdapter;
import com.minolio.smart.t6.bean.KV;
import com.minolio.smart.t6.core.SmsDispatcher;
import com.minolio.smart.t6.utils.StringsUtils;
import com.minolio.smart.t6.utils.UiHelper;
import com.minolio.smart.t6.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class ZoneSet extends BaseOtherActivity implements AdapterView.OnItemClickListener {
	private EditText edit;
	private NumberPicker np;
	private ListView listview;
	private List<KV> zoneList;
	private ZonesAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t6_set_zone);
		zoneList = StringsUtils.getZoneOrRfidAry(MainActivity.mHost.getZones());
		np = (NumberPicker) findViewById(R.id.np);
		np.setMinValue(1);
		np.setMaxValue(99);
		edit = (EditText) findViewById(R.id.edit);
		listview = (ListView) findViewById(R.id.list);
		adapter = new ZonesAdapter(this, zoneList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	@Override
	public void leftClick(View view) {
		finish();
	}
	@Override
	public void rightClick() {
		int npValue = np.getValue();
		// Zone keys are padded to two digits to match stored keys: 3 becomes "03", 15 stays "15".
		String k = npValue < 10 ? "0" + npValue : String.valueOf(npValue);
		String v = edit.getText().toString();
		if (TextUtils.isEmpty(v)) {// 内容为空不添加
			Toast.makeText(this, R.string.input_zone, Toast.LENGTH_SHORT).show();
			return;
		}
		// Parsing may return null when no zones are stored, so an empty list is created before
		// adding.
		if (null == zoneList) zoneList = new ArrayList<KV>();

		// Removes any zone with the same key before the new one is added, so each number keeps one
		// name.
		for (int i = 0; i < zoneList.size(); i++) {
			if (zoneList.get(i).getKey().equals(k)) { // 删除次数的key
				zoneList.remove(i);
				break;
			}
		}

		// A refused add stops here, before anything is saved or sent.
		if (!adapter.add(k, v)) {
			Toast.makeText(this, R.string.can_not_add, Toast.LENGTH_SHORT).show();
			return;
		}
		zoneList.add(new KV(k, v));
		StringBuilder zoneInfo = new StringBuilder();
		// Builds "key=value;" for each zone, e.g. "03=door;15=hall;". The final ';' is trimmed
		// below, and the list holds at least the new zone.
		for (int i = 0; i < zoneList.size(); i++) {
			KV item = zoneList.get(i);
			zoneInfo.append(item.getKey()).append("=").append(item.getValue()).append(";");
		}
		UiHelper.hideSoftInput(this, edit);
		MainActivity.mHost.setZones(zoneInfo.substring(0, zoneInfo.length() - 1));
		MainActivity.mDb.modHost(MainActivity.mHost);
		mProgressDialog.show();
		SmsDispatcher.sendSms4Handle(this, "ZONE" + k + ":" + v);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		KV kv = adapter.getItem(position);
		// A stored key such as "03" parses to 3 for the picker.
		np.setValue(Integer.parseInt(kv.getKey()));
		edit.setText(kv.getValue());
	}
}
