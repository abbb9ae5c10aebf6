/*
 * Builds a chat input bar with a text field, a send button and a toggled emoji panel, and hands
 * the field to a caller-supplied callback when send is tapped. The constructor inflates the
 * layout, then finds views, loads face keys and wires listeners, in that order, because the
 * listeners use both the views and the key list. The send button is enabled only while the text is
 * 1 to 512 characters long. The emoji panel is five swipeable pages of 7-column grids. Tapping a
 * face adds its key text, drawn as an image where possible, and one cell per page deletes
 * backwards.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.FaceAdapter;
import com.brivivel.fenhong.microshop.View.adapter.FacePageAdapter;
import com.brilelia.libs.BaseFunc;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InputMsgPnl {

	private Context mContext;
	private View view;
	/**
	 * Filled by FindViewByID from the inflated layout; every other method assumes these are
	 * non-null.
	 */
	TextView tv_emoji, tv_send;
	LinearLayout face_ll;
	ViewPager face_pager;
	EditText ed_input;
	CirclePageIndicator indicator;
	private BaseFunc baseFunc;

	/**
	 * Face keys copied into a list so a grid cell's computed index can pick a key.
	 */
	private List<String> mFaceMapKeys;

	public InputMsgPnl(Context c) {
		mContext = c;
		baseFunc = new BaseFunc(mContext);
		view = View.inflate(mContext, R.layout.pnl_chat_input, null);
		FindViewByID();
		initData();
		initView();
	}

	private void FindViewByID() {
		tv_emoji = (TextView) view.findViewById(R.id.tv_emoji);
		ed_input = (EditText) view.findViewById(R.id.ed_input);
		tv_send = (TextView) view.findViewById(R.id.tv_send);
		face_ll = (LinearLayout) view.findViewById(R.id.face_ll);
		face_pager = (ViewPager) view.findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
	}

	private void initView() {

		// Starts disabled because the field starts empty, and a disabled view does not fire its
		// click listener.
		tv_send.setEnabled(false);

		ed_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = ed_input.getText().toString();
				// Any change, including deleting, recomputes the button state from the full text.
				if (content != null && content.length() > 0) {
					if (content.length() <= 512) {
						tv_send.setEnabled(true);
						tv_send.setSelected(true);
					} else {
						// The toast fires only at exactly 513 characters, so typing past the limit
						// shows it once rather than on every key. Pasting that jumps from 500 to
						// 600 characters skips 513 and shows no toast, though the button still
						// disables.
						if (content.length() == 513) {
							baseFunc.ShowMsgLT("输入内容不超过256个汉字");
						}
						tv_send.setEnabled(false);
						tv_send.setSelected(false);
					}
				} else {
					tv_send.setEnabled(false);
					tv_send.setSelected(false);
				}
			}
		});

		tv_emoji.setOnClickListener(l);
		tv_send.setOnClickListener(l);
		initFacePage();
	}

	/**
	 * Copies the face map's key set into a list. Index lookups later pair this list with the same
	 * map's values array, so they rely on keys and values iterating in matching order.
	 */
	private void initData() {
		Set<String> keySet = BaseVar.GetFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	public View getView() {
		return view;
	}

	/**
	 * Page currently shown in the face pager, kept up to date by the indicator listener. The grid
	 * click handler uses it to turn a cell position into a global face index.
	 */
	private int mCurrentPage = 0;
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// The page count is fixed at five and is not derived from the size of the face map.
		for (int a = 0; a < 5; a++)
			lv.add(getGridView(a));
		FacePageAdapter adapter = new FacePageAdapter(lv);
		face_pager.setAdapter(adapter);
		face_pager.setCurrentItem(mCurrentPage );
		adapter.notifyDataSetChanged();
		indicator.setViewPager(face_pager);
		// The panel starts hidden; the emoji button or HideEmojiPnl toggles it afterwards.
		face_ll.setVisibility(View.GONE);
		indicator.setFillColor(Color.GRAY);
		// The listener is set on the indicator rather than the pager because the indicator has
		// already taken the pager's listener slot through setViewPager.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Builds one face page for page i. Each page's adapter is given its page number, and item
	 * clicks either delete backwards or insert a face.
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(mContext);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(mContext, i));
		// Swallows move events so the grid itself never scrolls, while taps still reach the item
		// click listener.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cell 20, the 21st cell, is the delete key, so each page holds faces at positions
				// 0 to 19.
				if (position == 20) {
					int selection = ed_input.getSelectionStart();
					String text = ed_input.getText().toString();
					// At cursor position 0 there is nothing before the cursor, so nothing is
					// deleted.
					if (selection > 0) {
						String lastChar = text.substring(selection - 1, selection);
						// A closing bracket before the cursor means a whole face token is removed.
						// For example, "hi[smile]" with the cursor at 9 finds '[' at 2 and deletes
						// 2 to 9, leaving "hi". With no '[' found, only the bracket itself is
						// removed.
						if ("]".equals(lastChar)) {
							int start = text.lastIndexOf("[", selection - 1);
							if (start < 0) {
								start = selection - 1;
							}
							int end = selection;
							ed_input.getText().delete(start, end);
						} else {
							ed_input.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// Turns a page and cell into a global index, e.g. page 2, cell 5 gives 45.
					// This assumes 20 faces per page.
					int faceIndex = mCurrentPage*20 + position;
					// The drawable resource id is taken from the map's values at the same index as
					// the key list.
					Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), (Integer) BaseVar.GetFaceMap().values().toArray()[faceIndex]);
					if (bitmap != null) {
						// 自定义的图片大小
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Scales the face to a fixed 40 by 40 pixel bitmap, whatever its source
						// size, by computing separate x and y factors.
						int newHeight = 40;
						int newWidth = 40;
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(mContext, newBitmap);
						String emojiStr = mFaceMapKeys.get(faceIndex);
						SpannableString spannableString = new SpannableString(emojiStr);
						// The image covers the text from the first '[' to the first ']' inclusive,
						// so the key's characters are drawn as the picture.
						spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// This branch adds the face at the end of the text, not at the cursor.
						ed_input.append(spannableString);
					} else {
						// If the resource cannot be decoded, the plain key text is inserted at the
						// cursor and the cursor is moved just past it.
						String ori = ed_input.getText().toString();
						int index = ed_input.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(faceIndex));
						ed_input.setText(stringBuilder.toString());
						ed_input.setSelection(index + mFaceMapKeys.get(faceIndex).length());
					}
				}
			}
		});
		return gv;
	}

	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * The callback must be set for send to do anything; with none set, the click is ignored and
	 * the panel stays open.
	 */
	public void setCallBack(SendMsgCallBack callback) {
		this.mCallBack = callback;
	}

	public void HideEmojiPnl() {
		face_ll.setVisibility(View.GONE);
		tv_emoji.setSelected(false);
	}

	private SendMsgCallBack mCallBack = null;

	/**
	 * Receives the EditText itself, so the receiver reads and clears the text.
	 */
	public interface SendMsgCallBack {
		public void onSendBtnCallBack(EditText editText);
	}

	/**
	 * Shared by the emoji and send buttons and dispatched on the view id. The emoji branch toggles
	 * the panel and the button's selected state together, keeping them in step.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_emoji:
				if (face_ll.getVisibility() == View.VISIBLE) {
					face_ll.setVisibility(View.GONE);
					tv_emoji.setSelected(false);
				} else {
					face_ll.setVisibility(View.VISIBLE);
					tv_emoji.setSelected(true);
				}
				break;
			case R.id.tv_send:
				if (mCallBack != null) {
					mCallBack.onSendBtnCallBack(ed_input);
					// After handing off the message, the panel is closed, the same as in
					// HideEmojiPnl.
					face_ll.setVisibility(View.GONE);
					tv_emoji.setSelected(false);
				}
				break;

			default:
				break;
			}
		}
	};

}
