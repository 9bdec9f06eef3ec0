// Stands in for the IM library's ChattingFragment (outside code that can't be had).
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.volley.VolleyError;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.message.template.AudioTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.CloudAutoReplyTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.FlexGridTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.HImageTextMsg;
import com.alibaba.mobileim.gingko.model.message.template.MultiTextImageMsg;
import com.alibaba.mobileim.gingko.model.message.template.VImageTextMsg;
import com.alibaba.mobileim.kit.chat.view.IListView;
import com.alibaba.mobileim.kit.chat.view.INormalChattingDetailView;
import com.alibaba.mobileim.kit.common.AsyncBaseAdapter;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.IMConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AudioDownloadTask;
import unnamed.AudioPlayer;
import unnamed.AudioViewManager;
import unnamed.AvatarLoader;
import unnamed.BitmapCache;
import unnamed.CameraUtils;
import unnamed.NormalChattingPresenter;
import unnamed.ConversationItem;
import unnamed.FileUtil;
import unnamed.LeftRightImageLoader;
import unnamed.MediaDownloadTask;
import unnamed.PhoneNumberClickSpan;
import unnamed.ResourceUtils;
import unnamed.TemplateMessageAdapter;
import unnamed.ImageTextTemplateAdapter;
import unnamed.AutoReplyTemplateAdapter;
import unnamed.TextTemplateViewManager;
import unnamed.VolleyHelper;
import unnamed.WebTemplateViewManager;

/**
 * The chat page, driven by the host's NormalChattingPresenter: a title, the messages of one
 * conversation (text, images, voice, templates; each with the author's head) and an input to
 * send text, a picture picked on this device or a photo taken with the camera (CameraUtils), and to
 * clear the chat (the presenter asks first); a phone number in a text is a PhoneNumberClickSpan;
 * the list pulled down at its top loads older messages. A long press on a message opens its menu
 * (delete, resend, copy, receive again); a message that did not go out, or whose picture or voice
 * did not come, shows a marker whose tap offers to try again. The arguments name the conversation as
 * ChattingPresenter.initConversation reads them. The host app's IMChattingPageUI advice may
 * supply the title and the bubble backgrounds; its IMChattingPageOperateion advice may supply the
 * views of links and custom messages, handle their taps, and a message to send on opening.
 */
public class ChattingFragment extends AspectChattingFragment implements INormalChattingDetailView, IListView {

	/** Messages of this subtype carry custom content (YWCustomMessageBody). */
	private static final int SUBTYPE_CUSTOM = 17;
	private static final int SUBTYPE_IMAGE = 1;
	private static final int SUBTYPE_AUDIO = 2;
	private static final int SUBTYPE_GIF = 4;
	private static final int THUMBNAIL_SIZE = 200;
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CAMERA = 2;
	/** A phone number in a text: a mobile or other number of 7 digits or more, or area code - number. */
	private static final Pattern PHONE_NUMBER = Pattern.compile("\\+?\\d{7,}|\\d{3,4}-\\d{7,8}");
	/** The presenter's request code of the tribe member selector (openTribeMemberSelector). */
	private static final int REQUEST_TRIBE_MEMBER = 99;
	/** How far (px) the list at its top is pulled down to load older messages. */
	private static final int PULL_DISTANCE = 100;

	private NormalChattingPresenter presenter;
	private ConversationItem conversation;
	private IMChattingPageUI uiAdvice;
	private IMChattingPageOperateion operationAdvice;
	/** The conversation's live message list, oldest first. */
	private List<YWMessage> messages = new ArrayList<>();
	private MessageAdapter adapter;
	private ListView list;
	private TextView defaultTitle;
	/** The view that shows the conversation's name: the default title, or the one in a custom title showing it. */
	private TextView titleName;
	private EditText inputView;
	/** Where a member chosen for the @ typed last goes in the input. */
	private int mentionAt;
	private AvatarLoader avatarLoader;
	private LeftRightImageLoader imageLoader;
	private TemplateMessageAdapter gridTemplates;
	private ImageTextTemplateAdapter imageTextTemplates;
	private AutoReplyTemplateAdapter autoReplyTemplates;
	private WebTemplateViewManager webTemplates;
	private TextTemplateViewManager textTemplates;
	private AudioViewManager audioTemplates;
	private AudioPlayer audioPlayer;
	private int unreadCount;
	private boolean loadingMore;
	/** Where the camera is asked to write the photo being taken. */
	private File cameraFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
		if (advice instanceof IMChattingPageUI) {
			uiAdvice = (IMChattingPageUI) advice;
		}
		advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, this);
		if (advice instanceof IMChattingPageOperateion) {
			operationAdvice = (IMChattingPageOperateion) advice;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		defaultTitle = new TextView(getActivity());
		defaultTitle.setGravity(Gravity.CENTER);

		presenter = new NormalChattingPresenter(getActivity(), getArguments() == null ? new Bundle() : getArguments(),
				root, this);
		if (!presenter.initConversation()) {
			return root;
		}
		conversation = presenter.getConversation();

		if (uiAdvice == null || !uiAdvice.needHideTitleView(this, conversation)) {
			View title = uiAdvice == null ? null : uiAdvice.getCustomTitleView(this, getActivity(), inflater, conversation);
			titleName = title == null ? defaultTitle : findText(title, defaultTitle.getText());
			if (title != null && title.getLayoutParams() != null) {
				// An inflated title keeps the size its layout gives it.
				root.addView(title);
			} else {
				root.addView(title != null ? title : defaultTitle, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		list = new ListView(getActivity());
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		list.setOnTouchListener(new View.OnTouchListener() {
			private float downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - downY > PULL_DISTANCE
						&& !list.canScrollVertically(-1) && !loadingMore) {
					presenter.loadMoreMessages();
					adapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		avatarLoader = new AvatarLoader(getActivity(), adapter);
		imageLoader = new LeftRightImageLoader(VolleyHelper.getRequestQueue(getActivity()),
				BitmapCache.getInstance(getActivity(), IMConstants.rootPath));
		imageLoader.a(0);

		LinearLayout inputBar = new LinearLayout(getActivity());
		final EditText input = new EditText(getActivity());
		inputView = input;
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			/** An @ typed picks a tribe member to mention (the presenter opens the picker in a tribe only). */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count == 1 && s.charAt(start) == '@') {
					mentionAt = start + 1;
					presenter.openTribeMemberSelector();
				}
			}

			/** Text in the input tells the peer this side types; an emptied (or sent) input, that it stopped. */
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					presenter.prepareInputStatus(0);
				} else {
					presenter.stopInputStatus(0);
				}
			}
		});
		inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				if (!TextUtils.isEmpty(text.trim())) {
					presenter.sendText(text);
					input.setText("");
				}
			}
		});
		inputBar.addView(send);
		Button picture = new Button(getActivity());
		picture.setText("图片");
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, REQUEST_PICK_IMAGE);
			}
		});
		inputBar.addView(picture);
		Button camera = new Button(getActivity());
		camera.setText("拍照");
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File dir = new File(IMConstants.rootPath, "camera");
				cameraFile = dir.isDirectory() || dir.mkdirs() ? new File(dir, System.currentTimeMillis() + ".jpg") : null;
				CameraUtils.startCamera(getActivity(), ChattingFragment.this, cameraFile, REQUEST_CAMERA);
			}
		});
		inputBar.addView(camera);
		Button clear = new Button(getActivity());
		clear.setText("清空");
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.confirmClearMessages();
			}
		});
		inputBar.addView(clear);
		root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		presenter.setAdapter(adapter);
		if (operationAdvice != null) {
			String opening = operationAdvice.messageToSendWhenOpenChatting(this, conversation);
			if (!TextUtils.isEmpty(opening)) {
				presenter.setPendingMessage(opening, 0);
			}
		}
		messages = presenter.attachListView(this);
		if (messages == null) {
			messages = new ArrayList<>();
		}
		gridTemplates = new TemplateMessageAdapter(getActivity(), messages, null, null, null);
		imageTextTemplates = new ImageTextTemplateAdapter(getActivity(), messages, null, null, null, null);
		autoReplyTemplates = new AutoReplyTemplateAdapter(getActivity(), messages, null, null, null, presenter);
		webTemplates = new WebTemplateViewManager(this, getActivity(), messages, null, null, null);
		textTemplates = new TextTemplateViewManager(getActivity(), messages, null, null, null);
		audioTemplates = new AudioViewManager(getActivity(), messages, adapter, null, null, null);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (conversation != null) {
			presenter.setTopConversation();
		}
	}

	@Override
	public void onPause() {
		if (conversation != null) {
			presenter.clearTopConversation();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (conversation != null) {
			presenter.unregisterListeners();
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		super.onDestroyView();
	}

	/**
	 * A picked picture (a file on this device) or a photo the camera wrote is sent to the conversation;
	 * a chosen tribe member goes into the input as "@name ".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TRIBE_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
			String name = TextUtils.isEmpty(data.getStringExtra("nick")) ? data.getStringExtra("userId") : data.getStringExtra("nick");
			int at = Math.min(mentionAt, inputView.length());
			inputView.getText().insert(at, name + " ");
			inputView.setSelection(at + name.length() + 1);
		}
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null && "file".equals(data.getData().getScheme())) {
			sendImage(data.getData().getPath());
		}
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && cameraFile != null && cameraFile.isFile()) {
			sendImage(cameraFile.getPath());
		}
	}

	private void sendImage(String path) {
		if (conversation == null || TextUtils.isEmpty(path)) {
			return;
		}
		Message message = new Message();
		message.setSubType(SUBTYPE_IMAGE);
		message.setContent(path);
		presenter.sendMessage(message);
	}

	/** A tap on a phone number in a message; true when handled here. */
	public boolean onNumberClick(Activity activity, String phoneNumber, View widget) {
		return false;
	}

	// INormalChattingDetailView

	@Override
	public void setConversationName(String name) {
		defaultTitle.setText(name);
		if (titleName != null) {
			titleName.setText(name);
		}
	}

	/** The text view in the view (or the view itself) that shows the text; null when none. */
	private static TextView findText(View view, CharSequence text) {
		if (view instanceof TextView && TextUtils.equals(((TextView) view).getText(), text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	public void setUnReadCount(int count) {
		unreadCount = count;
	}

	/** Plays a voice message, downloading it first when it is not on this device yet. */
	@Override
	public void playAudio(YWMessage ywMessage, View view, int position) {
		if (!(ywMessage instanceof Message) || TextUtils.isEmpty(ywMessage.getContent())) {
			return;
		}
		Message message = (Message) ywMessage;
		String url = message.getContent();
		String path = url;
		if (url.startsWith("http")) {
			path = IMConstants.rootPath + File.separator + FileUtil.getFileName(url);
			if (message.getDownloadState() != YWMessageType.DownloadState.success || !new File(path).exists()) {
				if (!AudioDownloadTask.tryAddDownloading(url)) {
					new AudioDownloadTask(adapter, message).execute(url);
				}
				return;
			}
		}
		if (audioPlayer == null) {
			audioPlayer = new AudioPlayer();
		}
		audioPlayer.play(path);
	}

	@Override
	public void cancelAnimation() {
	}

	@Override
	public void hidKeyBoard() {
	}

	@Override
	public void showPsdDialog() {
	}

	@Override
	public void onNeedAuthCheck(long msgId, String command, String secureKey) {
	}

	// IListView

	@Override
	public void onLoadMsg() {
	}

	@Override
	public void onloadMoreMsg() {
		loadingMore = true;
	}

	@Override
	public void finishLoadMsg() {
		loadingMore = false;
	}

	@Override
	public void onInvisibleItemComing() {
	}

	@Override
	public void setListAutoScroll(boolean autoScroll) {
		presenter.setAutoScroll(autoScroll);
	}

	@Override
	public void setListToPosition(int position) {
		list.setSelection(position);
	}

	@Override
	public void scollListToPosition(int position) {
		list.setSelection(position);
	}

	@Override
	public void showCloudView() {
	}

	@Override
	public void hideCloudView() {
	}

	/** The first link (http, https or www) in a text; null when it has none. */
	private static String findUrl(String text) {
		if (text == null) {
			return null;
		}
		for (String word : text.split("\\s+")) {
			if (word.startsWith("http://") || word.startsWith("https://") || word.startsWith("www.")) {
				return word;
			}
		}
		return null;
	}

	private void openUrl(YWMessage message, String url) {
		if (operationAdvice != null && operationAdvice.onUrlClick(this, message, url, conversation)) {
			return;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("www.") ? "http://" + url : url)));
	}

	private class MessageAdapter extends AsyncBaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public YWMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return messages.get(position).getMsgId();
		}

		/** Loads the heads, and downloads the pictures not on this device yet (again after a failed try). */
		@Override
		public void loadAsyncTask() {
			avatarLoader.setMaxVisible(list.getChildCount());
			avatarLoader.loadAyncHead();
			for (YWMessage message : messages) {
				if ((message.getSubType() == SUBTYPE_IMAGE || message.getSubType() == SUBTYPE_GIF) && message instanceof Message
						&& ((Message) message).getDownloadState() == YWMessageType.DownloadState.init
						&& !MediaDownloadTask.tryAddDownloading(message)) {
					new MediaDownloadTask(this).execute(message);
				}
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final YWMessage message = getItem(position);
			// A template is drawn by the adapter of its id: 20014 grid, 20010-20012 image-text, 20013 auto-reply,
			// 20001-20002 web page, 20003 text, 20006 voice (its audio downloaded once the row is bound).
			BaseTemplateMsg template = message instanceof TemplateMessage
					? ((TemplateMessage) message).getTemplateMsg() : null;
			int tmpid = message instanceof TemplateMessage ? ((TemplateMessage) message).getTmpid() : 0;
			if (tmpid == 20001 || tmpid == 20002) {
				View row = webTemplates.createView();
				webTemplates.bindView(row, position, avatarLoader);
				return row;
			}
			if (tmpid == 20003) {
				View row = textTemplates.createView();
				textTemplates.bindView(row, position, tmpid, avatarLoader);
				return row;
			}
			if (template instanceof AudioTemplateMsg) {
				View row = audioTemplates.newView();
				audioTemplates.bindView(row, position, avatarLoader);
				audioTemplates.downloadPending();
				return row;
			}
			if (template instanceof FlexGridTemplateMsg) {
				View row = gridTemplates.createView();
				gridTemplates.bindView(row, position, avatarLoader);
				return row;
			}
			if (template instanceof HImageTextMsg || template instanceof VImageTextMsg
					|| template instanceof MultiTextImageMsg) {
				View row = imageTextTemplates.createView();
				imageTextTemplates.bindView(row, position, avatarLoader);
				return row;
			}
			if (template instanceof CloudAutoReplyTemplateMsg) {
				View row = autoReplyTemplates.createItemView();
				autoReplyTemplates.bindItem(row, position, avatarLoader);
				return row;
			}
			String self = WXAPI.getInstance().getLongLoginUserId();
			boolean isReceive = self == null || !self.equals(message.getAuthorId());
			LinearLayout row = new LinearLayout(getActivity());

			ImageView head = new ImageView(getActivity());
			avatarLoader.setHeadView(head, message.getAuthorUserId(), message.getAuthorAppkey(), false);
			if (operationAdvice != null) {
				head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						operationAdvice.onUserHeadClick(ChattingFragment.this, message.getAuthorUserId());
					}
				});
			}

			View content = null;
			final String url = message.getSubType() == 0 ? findUrl(message.getContent()) : null;
			if (message.getSubType() == SUBTYPE_CUSTOM && operationAdvice != null) {
				content = operationAdvice.getCustomMessageView(ChattingFragment.this, message);
				if (content != null) {
					content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							operationAdvice.onCustomMessageClick(ChattingFragment.this, message);
						}
					});
				}
			} else if (url != null && operationAdvice != null) {
				content = operationAdvice.getCustomUrlView(ChattingFragment.this, message, url, conversation);
			} else if (message.getSubType() == SUBTYPE_IMAGE || message.getSubType() == SUBTYPE_GIF) {
				content = imageView(message.getContent(), !isReceive, position);
			}
			if (content == null) {
				TextView text = new TextView(getActivity());
				if (message.getSubType() == SUBTYPE_AUDIO) {
					text.setText(((Message) message).getPlayTime() + "\"");
				} else {
					text.setText(message.getMessageBody() == null ? message.getContent() : message.getMessageBody().getContent());
				}
				if (message.getSubType() == 0 && url == null) {
					linkPhoneNumbers(text);
				}
				if (url != null) {
					text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrl(message, url);
						}
					});
				} else if (message.getSubType() == SUBTYPE_AUDIO) {
					text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							presenter.openImageViewer(position, v);
						}
					});
				}
				content = text;
			}
			if (uiAdvice != null) {
				int background = uiAdvice.getMsgBackgroundResId(conversation, message, isReceive);
				if (background > 0) {
					content.setBackgroundResource(background);
				}
			}
			LinearLayout bubble = row;
			if (isReceive) {
				row.addView(head);
				row.addView(content);
			} else {
				// The bubble wraps within the width the head leaves, at the right beside the head.
				bubble = new LinearLayout(getActivity());
				bubble.setGravity(Gravity.END);
				bubble.addView(content);
				row.addView(bubble, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				row.addView(head);
			}
			bindMenuAndState(bubble, content, position, message, isReceive);
			return row;
		}

		/** Each phone number in the text becomes a PhoneNumberClickSpan, tapped through the links' movement. */
		private void linkPhoneNumbers(TextView text) {
			SpannableString spans = new SpannableString(text.getText());
			Matcher number = PHONE_NUMBER.matcher(spans);
			while (number.find()) {
				spans.setSpan(new PhoneNumberClickSpan(ChattingFragment.this), number.start(), number.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setMovementMethod(LinkMovementMethod.getInstance());
			}
			text.setText(spans);
		}

		/**
		 * A long press on the message opens its menu. A message sent here that did not go out
		 * (send state init or failed), and a picture or voice whose download failed, get a marker;
		 * a tap on it, or on such a picture or voice, offers to send or fetch it again.
		 */
		private void bindMenuAndState(LinearLayout row, View content, final int position, final YWMessage message,
									  boolean isReceive) {
			content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					presenter.bindItemView(position, v);
					return true;
				}
			});
			boolean unsent = !isReceive && (message.getHasSend() == YWMessageType.SendState.init
					|| message.getHasSend() == YWMessageType.SendState.failed);
			boolean unfetched = (message.getSubType() == SUBTYPE_IMAGE || message.getSubType() == SUBTYPE_AUDIO)
					&& message instanceof Message
					&& ((Message) message).getDownloadState() == YWMessageType.DownloadState.fail;
			if (!unsent && !unfetched) {
				return;
			}
			View.OnClickListener again = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					presenter.showResendDialog(message);
				}
			};
			ImageView marker = new ImageView(getActivity());
			marker.setId(ResourceUtils.getIdRes("send_state"));
			marker.setBackgroundColor(0xffe05050);
			marker.setOnClickListener(again);
			if (unfetched) {
				content.setOnClickListener(again);
			}
			int size = (int) (20 * getResources().getDisplayMetrics().density);
			row.addView(marker, isReceive ? row.getChildCount() : 0, new LinearLayout.LayoutParams(size, size));
		}

		/** A picture: a sent one from its local file, else through the image request queue; a tap views it. */
		private View imageView(String url, boolean isRight, final int position) {
			final ImageView image = new ImageView(getActivity());
			image.setId(ResourceUtils.getIdRes(isRight ? "right_gif_stub" : "left_gif_stub"));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					presenter.openImageViewer(position, v);
				}
			});
			if (TextUtils.isEmpty(url)) {
				return image;
			}
			if (!url.startsWith("http")) {
				image.setImageBitmap(BitmapFactory.decodeFile(url));
				return image;
			}
			imageLoader.loadImage(url, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.b container, boolean isImmediate) {
					Bitmap bitmap = container.getBitmap();
					if (bitmap != null) {
						image.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}, THUMBNAIL_SIZE, THUMBNAIL_SIZE, isRight);
			return image;
		}
	}
}
