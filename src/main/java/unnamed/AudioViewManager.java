/*
 * Binds chat-list rows for audio template messages and plays their clips, so one tapped bubble
 * shows an animated ViewFlipper while its audio plays. newView inflates a row and caches its child
 * views in a ViewHolder. bindView fills that row, lays out a left, right or center bubble through
 * setupAudioLayout, and queues messages whose audio is not yet downloaded. A later downloadPending
 * call starts download tasks for that queue. A tap on a row's content runs onClick and then
 * playAudio, which holds the current flipper, not-playing icon and playing position in fields
 * until stopPlayback or onCompletion resets them.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType.DownloadState;
import com.alibaba.mobileim.conversation.YWMessageType.ReadState;
import com.alibaba.mobileim.conversation.YWMessageType.SendState;
import com.alibaba.mobileim.gingko.model.message.template.AudioTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.lib.model.message.IFileMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.utility.IMConstants;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

public class AudioViewManager extends BaseMessageAdapter implements OnCompletionListener, OnClickListener {

    /**
     * Messages seen by bindView in the init download state. The LinkedHashSet keeps first-seen
     * order and drops a message bound twice before downloadPending drains it.
     */
    private Set<IFileMessage> pendingMessages;
    /**
     * Created on the first playable tap, with this manager as its completion listener, so it stays
     * null until audio has been played.
     */
    private AudioPlayer audioPlayer;
    private BaseAdapter adapter;
    /**
     * Flipper of the bubble now animating; with notPlayingIcon it lets a later tap, stopPlayback
     * or onCompletion undo that row's playing state.
     */
    private ViewFlipper flipper;
    /**
     * Static icon hidden while its bubble's flipper animates and shown again when playback stops
     * or completes.
     */
    private ImageView notPlayingIcon;
    private OnLongClickListener longClickListener;
    private OnClickListener headClickListener;
    private OnClickListener sendStateClickListener;
    /**
     * Screen density read once in the constructor; setupAudioLayout uses it to turn dp sizes into
     * pixels.
     */
    private float density;
    /**
     * Set false when a clip starts and true at the end of onCompletion; onCompletion plays the
     * completion sound only while it is false. Reads and writes go through synchronized accessors.
     */
    private boolean idle = true;
    /**
     * Short sound played after a clip finishes; it is created once, on first need, and then
     * reused.
     */
    private MediaPlayer completionSound;
    /**
     * List position of the clip being played, compared in bindView to keep the not-playing icon
     * hidden on that row. It starts at 0 and is set to -1 by stopPlayback and onCompletion.
     */
    private int playingPosition;
    /**
     * Login user id captured once at construction; bindView and playAudio compare it to the author
     * id to choose the right-hand or left-hand side.
     */
    private String loginUserId = WXAPI.getInstance().getLoginUserId();

    /**
     * Keeps the row adapter for the download tasks, plus three optional listeners that newView and
     * bindView attach to each row.
     */
    public AudioViewManager(Context context, List<YWMessage> messages, BaseAdapter adapter, OnLongClickListener longClickListener, OnClickListener headClickListener, OnClickListener sendStateClickListener) {

        super(context, messages);
        density = context.getResources().getDisplayMetrics().density;
        pendingMessages = new LinkedHashSet<IFileMessage>();
        this.adapter = adapter;
        this.longClickListener = longClickListener;
        this.headClickListener = headClickListener;
        this.sendStateClickListener = sendStateClickListener;

    }

    /**
     * Returns a row whose tag is its ViewHolder. bindView reads that tag back, so every view
     * passed to bindView must come from here.
     */
    public View newView(){
        View convertView = View.inflate(context, ResourceUtils.getResourceId("layout", "aliwx_template_audio_item"), null);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.audioRightTime = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id", "audio_right_time"));
        viewHolder.rightProgress = (ProgressBar) convertView.findViewById(ResourceUtils.getResourceId("id", "download_right_audio_progress"));
        viewHolder.rightFail = (ImageView) convertView.findViewById(ResourceUtils.getResourceId("id", "download_right_audio_fail"));
        viewHolder.rightNotPlaying = (ImageView) convertView.findViewById(ResourceUtils.getResourceId("id", "right_audio_notplaying"));
        viewHolder.rightFlipper = (ViewFlipper) convertView.findViewById(ResourceUtils.getResourceId("id", "right_audio"));
        viewHolder.rightLayout = convertView.findViewById(ResourceUtils.getResourceId("id", "right_audio_layout"));

        viewHolder.audioLeftTime = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id", "audio_left_time"));
        viewHolder.leftProgress = (ProgressBar) convertView.findViewById(ResourceUtils.getResourceId("id", "download_audio_progress"));
        viewHolder.leftFail = (ImageView) convertView.findViewById(ResourceUtils.getResourceId("id", "download_audio_fail"));
        viewHolder.leftNotPlaying = (ImageView) convertView.findViewById(ResourceUtils.getResourceId("id", "left_audio_notplaying"));
        viewHolder.leftFlipper = (ViewFlipper) convertView.findViewById(ResourceUtils.getResourceId("id", "left_audio"));
        viewHolder.leftLayout = convertView.findViewById(ResourceUtils.getResourceId("id", "left_audio_layout"));

        viewHolder.centerTime = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id", "audio_center_time"));
        viewHolder.centerProgress = (ProgressBar) convertView.findViewById(ResourceUtils.getResourceId("id", "center_audio_progress"));
        viewHolder.centerFail = (ImageView) convertView.findViewById(ResourceUtils.getResourceId("id", "center_audio_fail"));
        viewHolder.centerNotPlaying = (ImageView) convertView.findViewById(ResourceUtils.getResourceId("id", "center_audio_notplaying"));
        viewHolder.centerFlipper = (ViewFlipper) convertView.findViewById(ResourceUtils.getResourceId("id", "center_audio"));
        viewHolder.centerLayout = convertView.findViewById(ResourceUtils.getResourceId("id", "center_audio_layout"));

        viewHolder.sendState = convertView.findViewById(ResourceUtils.getResourceId("id", "send_state"));
        viewHolder.sendStateProgress = convertView.findViewById(ResourceUtils.getResourceId("id", "send_state_progress"));

        viewHolder.leftHead = (ImageView) convertView.findViewById(ResourceUtils.getResourceId("id", "left_head"));
        viewHolder.rightHead = (ImageView) convertView.findViewById(ResourceUtils.getResourceId("id", "right_head"));
        // Head and send-state listeners are attached once per inflated row, not on every bind,
        // because recycled rows keep them.
        if(headClickListener != null){
            viewHolder.leftHead.setOnClickListener(headClickListener);
            viewHolder.rightHead.setOnClickListener(headClickListener);
        }

        viewHolder.showTime = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id", "show_time"));
        viewHolder.line = (ImageView) convertView.findViewById(ResourceUtils.getResourceId("id", "line"));
        viewHolder.contentLayout = convertView.findViewById(ResourceUtils.getResourceId("id", "content_layout"));
        viewHolder.leftFrom = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id", "left_from"));
        viewHolder.leftName = (TextView) convertView.findViewById(ResourceUtils.getResourceId("id", "left_name"));

        // setupAudioLayout tags sendState with the message when it is shown, so this listener can
        // find which message was tapped.
        if(sendStateClickListener != null){
            viewHolder.sendState.setOnClickListener(sendStateClickListener);
        }

        convertView.setTag(viewHolder);

        return convertView;
    }

    /**
     * Returns true for any position inside the list, even when the message is not template 20006
     * and nothing is bound. It returns false only when messages is null or the position is out of
     * range.
     */
    public boolean bindView(View view, int position, AvatarLoader avatarLoader){

        boolean result = false;
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        if(messages != null && position >= 0 && position < messages.size()){
            YWMessage message = messages.get(position);
            int tmpid = 0;
            BaseTemplateMsg templateMsg = null;
            // Messages that are not TemplateMessage keep tmpid 0, so they skip the audio branch
            // below.
            if(message instanceof TemplateMessage){
                TemplateMessage msg = (TemplateMessage) message;
                tmpid = msg.getTmpid();
                templateMsg = msg.getTemplateMsg();
            }

            // onClick reads this keyed tag to find which message to play.
            viewHolder.contentLayout.setTag(ResourceUtils.getResourceId("id", "pubplat_list_position"), position);
            viewHolder.contentLayout.setOnClickListener(this);

            if(longClickListener != null){

                viewHolder.contentLayout.setOnLongClickListener(longClickListener);
                // The plain tag is a separate slot from the keyed position tag above, so setting
                // both leaves the one onClick reads untouched.
                viewHolder.contentLayout.setTag(position);

            }

            // Only template id 20006 gets the audio binding. A row for any other id is left as it
            // was bound before.
            if( tmpid == 20006 ){

                String layout = "center";
                if(message instanceof TemplateMessage){
                    TemplateMessage entity = (TemplateMessage) message;
                    // Without an avatar loader the layout stays "center" and setupAudioLayout is
                    // skipped, so the row keeps whatever sizes and visibility it had before.
                    if(avatarLoader != null){
                        layout = entity.getLayout();
                        setupAudioLayout(avatarLoader, viewHolder, (AudioTemplateMsg) templateMsg, WXAPI.getInstance().getLoginUserId(), layout, message.getAuthorUserId(), message);
                        bindMessageTime(position, viewHolder.showTime, viewHolder.line);
                    }
                }
                // Any layout other than "center", including "side" or null, becomes "right" for
                // the login user's own messages and "left" for everyone else's. This matches the
                // side setupAudioLayout picked for a "side" layout.
                if(!"center".equals(layout)){
                    if(TextUtils.equals(loginUserId, message.getAuthorUserId())){
                        layout = "right";
                    }else{
                        layout = "left";
                    }
                }

                // Rows are recycled, so all nine indicators are hidden first and at most one is
                // turned back on below.
                viewHolder.leftProgress.setVisibility(View.GONE);
                viewHolder.leftFail.setVisibility(View.GONE);
                viewHolder.leftNotPlaying.setVisibility(View.GONE);
                viewHolder.centerProgress.setVisibility(View.GONE);
                viewHolder.centerFail.setVisibility(View.GONE);
                viewHolder.centerNotPlaying.setVisibility(View.GONE);
                viewHolder.rightProgress.setVisibility(View.GONE);
                viewHolder.rightFail.setVisibility(View.GONE);
                viewHolder.rightNotPlaying.setVisibility(View.GONE);

                if( layout.equals( "center" ) ){
                    IFileMessage fileMessage = (IFileMessage )message;

                    boolean isPlaying = isPlayingAudio();
                    // Order of checks: init shows a spinner and queues the message for
                    // downloadPending; fail shows the fail icon; any other state shows the
                    // not-playing icon unless this row is the one playing. For example, with
                    // playingPosition 3 and rows 3 and 5 both downloaded, row 5 shows its icon and
                    // row 3 shows none, leaving room for the flipper.
                    if(fileMessage.getDownloadState() == DownloadState.init){
                        viewHolder.centerProgress.setVisibility(View.VISIBLE);
                        pendingMessages.add(fileMessage);
                    }else if(fileMessage.getDownloadState() == DownloadState.fail){
                        viewHolder.centerFail.setVisibility(View.VISIBLE);
                    }else if(!isPlaying){
                        viewHolder.centerNotPlaying.setVisibility(View.VISIBLE);

                    }else if(isPlaying && position != getPlayingPosition()){
                        viewHolder.centerNotPlaying.setVisibility(View.VISIBLE);
                    }
                }else if( layout.equals( "right" ) ){
                    IFileMessage fileMessage = (IFileMessage )message;

                    boolean isPlaying = isPlayingAudio();
                    if(fileMessage.getDownloadState() == DownloadState.init){
                        viewHolder.rightProgress.setVisibility(View.VISIBLE);
                        pendingMessages.add(fileMessage);
                    }else if(fileMessage.getDownloadState() == DownloadState.fail){
                        viewHolder.rightFail.setVisibility(View.VISIBLE);
                    }else if(!isPlaying){
                        viewHolder.rightNotPlaying.setVisibility(View.VISIBLE);
                    }else if(isPlaying && position != getPlayingPosition()){
                        viewHolder.rightNotPlaying.setVisibility(View.VISIBLE);
                    }
                }else if( layout.equals( "left" ) ){
                    IFileMessage fileMessage = (IFileMessage )message;

                    boolean isPlaying = isPlayingAudio();
                    if(fileMessage.getDownloadState() == DownloadState.init){
                        viewHolder.leftProgress.setVisibility(View.VISIBLE);
                        pendingMessages.add(fileMessage);
                    }else if(fileMessage.getDownloadState() == DownloadState.fail){
                        viewHolder.leftFail.setVisibility(View.VISIBLE);
                    }else if(!isPlaying){
                        viewHolder.leftNotPlaying.setVisibility(View.VISIBLE);
                    }else if(isPlaying && position != getPlayingPosition()){
                        viewHolder.leftNotPlaying.setVisibility(View.VISIBLE);
                    }
                }

                // The from text is always written to the left-side view, whatever side the bubble
                // takes.
                String from = templateMsg.getFrom();
                if(!TextUtils.isEmpty(from)){
                    viewHolder.leftFrom.setText(from);
                    viewHolder.leftFrom.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.leftFrom.setVisibility(View.GONE);
                }
            }
            // Reached for every in-range position, whether or not the audio branch ran.
            result = true;
        }

        return result;
    }

    /**
     * Hides every bubble, head and send indicator, then shows one bubble. The own-message check
     * uses loginUserId against sendId, and layout "side", in any letter case, picks the bubble
     * with avatar over the full-width center bubble.
     */
    protected void setupAudioLayout(AvatarLoader avatarLoader, ViewHolder viewHolder, AudioTemplateMsg msg, String loginUserId, String layout, String sendId, YWMessage message) {
        boolean preferDefaultStyle = false;
        // Any layout value except "side", including empty or null, gives the center bubble.
        if(!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")){
            preferDefaultStyle = true;
        }
        // Cleared first because a recycled row may still show the previous message's send state.
        viewHolder.sendState.setVisibility(View.GONE);
        viewHolder.sendStateProgress.setVisibility(View.GONE);

        viewHolder.leftLayout.setVisibility(View.GONE);
        viewHolder.centerLayout.setVisibility(View.GONE);
        viewHolder.rightLayout.setVisibility(View.GONE);
        viewHolder.leftHead.setVisibility(View.GONE);
        viewHolder.rightHead.setVisibility(View.GONE);

        // The mask reads the play time as an unsigned 32-bit count. The label is built before the
        // 60-second cap, so a 75-second clip shows 75" while its width is sized as 60.
        long playTime = msg.getPlayTime() & 0xffffffffl;
        String timeText = playTime + "\"";
        if(playTime > 60){
            playTime = 60;
        }
        // bubble width grows with the play time, which is capped at 60 seconds
        int maxWidth = (int) ((54 + playTime * 1.694915254237288) * density + 0.5);
        // With density 2, a 10-second clip gets a width of (int)((54 + 10 * 1.694915254237288) * 2
        // + 0.5) = 142 px, and any clip of 60 seconds or more gets 311 px. This value, (int)(30 *
        // 2 + 0.5) = 60 px, is passed as the height argument of the LayoutParams below.
        int minWidth = (int) (30 * density + 0.5);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxWidth, minWidth);
        // Own messages go to the right side or the center, and others go to the left side or the
        // center.
        if( TextUtils.equals( loginUserId ,  sendId  ) ){
            if(preferDefaultStyle){
                viewHolder.audioRightTime.setText(timeText);
                avatarLoader.setHeadView(viewHolder.rightHead, sendId, message.getAuthorAppkey(), true);

                viewHolder.rightHead.setVisibility(View.VISIBLE);
                viewHolder.rightHead.setTag(ResourceUtils.getResourceId("id", "head"), sendId);

                viewHolder.rightLayout.setVisibility(View.VISIBLE);
                viewHolder.rightLayout.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)viewHolder.contentLayout.getLayoutParams();
                rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rlp.addRule(RelativeLayout.LEFT_OF,ResourceUtils.getResourceId("id", "right_head"));
                viewHolder.contentLayout.setLayoutParams(rlp);
                viewHolder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable", "aliwx_comment_r"));

                // Unsent messages show a tappable send-state view carrying the message in its tag.
                // Messages still sending show the progress view instead, and other states show
                // neither.
                if(message.getHasSend() == SendState.init){
                    viewHolder.sendState.setVisibility(View.VISIBLE);
                    viewHolder.sendState.setTag(message);
                }
                else if(message.getHasSend() == SendState.sending){
                    viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
                }

            }else{
                // Center style: the content fills the row width and shows only the duration, with
                // no avatar.
                viewHolder.rightHead.setVisibility(View.GONE);
                viewHolder.centerLayout.setVisibility(View.VISIBLE);
                viewHolder.centerTime.setText(timeText);

                ViewGroup.LayoutParams rlpCenter =  viewHolder.contentLayout.getLayoutParams();
                rlpCenter.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rlpCenter.width =  ViewGroup.LayoutParams.FILL_PARENT;
                viewHolder.contentLayout.setLayoutParams(rlpCenter);
                viewHolder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable", "aliwx_center_audio_backgroud_from"));
            }
        }else{

            // Other users' side bubble also binds the author name and sits to the right of the
            // left avatar.
            if(preferDefaultStyle){
                viewHolder.audioLeftTime.setText(timeText);
                viewHolder.audioLeftTime.setVisibility(View.VISIBLE);
                viewHolder.leftHead.setTag(ResourceUtils.getResourceId("id", "head"), sendId);
                avatarLoader.setHeadView(viewHolder.leftHead, sendId, message.getAuthorAppkey(), false);

                viewHolder.leftHead.setVisibility(View.VISIBLE);
                viewHolder.leftLayout.setVisibility(View.VISIBLE);
                viewHolder.leftLayout.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)viewHolder.contentLayout.getLayoutParams();
                rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rlp.addRule(RelativeLayout.RIGHT_OF,ResourceUtils.getResourceId("id", "left_head"));
                viewHolder.contentLayout.setLayoutParams(rlp);
                viewHolder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable", "aliwx_comment_l"));
                bindAuthorName(viewHolder.leftName,message);
            } else{

                // Same full-width center bubble as for own messages, except the time view is made
                // visible here.
                viewHolder.leftHead.setVisibility(View.GONE);
                viewHolder.centerLayout.setVisibility(View.VISIBLE);
                viewHolder.centerTime.setText(timeText);
                viewHolder.centerTime.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams rlpCenter =  viewHolder.contentLayout.getLayoutParams();
                rlpCenter.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rlpCenter.width =  ViewGroup.LayoutParams.FILL_PARENT;
                viewHolder.contentLayout.setLayoutParams(rlpCenter);
                viewHolder.contentLayout.setBackgroundResource(ResourceUtils.getResourceId("drawable", "aliwx_center_audio_backgroud_from"));
            }
        }
    }


    /**
     * Per-row cache of child views found once in newView, so bindView and setupAudioLayout avoid
     * repeated lookups.
     */
    class ViewHolder{
        private TextView audioRightTime;
        private ProgressBar rightProgress;
        private ImageView rightFail;
        private ImageView rightNotPlaying;
        private ViewFlipper rightFlipper;
        private View rightLayout;
        private TextView audioLeftTime;
        private ProgressBar leftProgress;
        private ImageView leftFail;
        private ImageView leftNotPlaying;
        private ViewFlipper leftFlipper;
        private View leftLayout;
        private TextView centerTime;
        private ProgressBar centerProgress;
        private ImageView centerFail;
        private ImageView centerNotPlaying;
        private ViewFlipper centerFlipper;
        private View centerLayout;
        protected ImageView leftHead;
        protected ImageView rightHead;
        protected TextView showTime;
        protected ImageView line;
        public View sendState;
        public View sendStateProgress;
        protected TextView leftName;
        private View contentLayout;
        private TextView leftFrom;

        private ViewHolder() {}
    }

    /**
     * Does nothing unless the audio is already downloaded. Tapping the bubble that is playing
     * stops it; tapping a different one while audio plays stops the old clip and starts the new
     * one; tapping when nothing plays starts the clip.
     */
    public void playAudio(YWMessage message, View view, int position) {

        if( ((IFileMessage )message).getDownloadState() == DownloadState.success){

            // Created lazily so its completion callback comes back into onCompletion.
            if( audioPlayer == null ){
                audioPlayer = new AudioPlayer();
                audioPlayer.setOnCompletionListener(this);
            }

            if(message instanceof Message){
                // The first play marks the message read, writes it through ContactDbHelper by
                // message id, sender and conversation, and hides the row's unread badge if the row
                // has one.
                if(((Message)message).getHasRead() != ReadState.read){
                    ((Message)message).setHasRead(ReadState.read);
                    ContactDbHelper.updateMessage(IMChannel.c(), Constract.g.a, WXAPI.getInstance().getLoginUserId(),  "messageId=? and sendId=? and conversationId=?", new String[]{String.valueOf(((Message)message).getMsgId()), ((Message)message).getAuthorUserId(), ((Message)message).getConversationId()}, (Message)message);
                    ImageView imageView = (ImageView) view.findViewById(ResourceUtils.getResourceId("id", "audio_unread"));
                    if(imageView != null){
                        imageView.setVisibility(View.GONE);

                    }
                }

                String layout = "center";
                BaseTemplateMsg templateMsg = null;
                if(message instanceof TemplateMessage){
                    TemplateMessage msg = (TemplateMessage) message;
                    templateMsg = msg.getTemplateMsg();
                    layout = msg.getLayout();
                }
                // Only audio templates are played; other template types fall through silently.
                if(templateMsg instanceof AudioTemplateMsg){
                    AudioTemplateMsg audioTemplateMsg = (AudioTemplateMsg) templateMsg;

                    // Same side rule as bindView, so the views found below match the bubble
                    // bindView made visible.
                    if(!"center".equals(layout)){
                        if(TextUtils.equals(loginUserId, message.getAuthorUserId())){
                            layout = "right";
                        }else{
                            layout = "left";
                        }
                    }

                    // Recorded before playback starts so a rebind during playback keeps this row's
                    // icon hidden.
                    playingPosition = position;
                    String url = audioTemplateMsg.getAudioUrl();
                    // A URL outside IMConstants.rootPath is mapped to a local path under that
                    // root, built from the name FileUtil.getFileName returns, so playback uses the
                    // downloaded copy.
                    if(!TextUtils.isEmpty(url)&&!url.startsWith(IMConstants.rootPath)){
                        String fileName = FileUtil.getFileName(url);
                        url = IMConstants.rootPath + File.separator + fileName;
                    }
                    ViewFlipper playingView = null;
                    ImageView notPlayingView = null;
                    if( "right".equals( layout ) ){
                        playingView = (ViewFlipper) view.findViewById(ResourceUtils.getResourceId("id", "right_audio"));
                        notPlayingView = (ImageView) view.findViewById(ResourceUtils.getResourceId("id", "right_audio_notplaying"));
                    }else if( "left".equals( layout ) ){
                        playingView = (ViewFlipper) view.findViewById(ResourceUtils.getResourceId("id", "left_audio"));
                        notPlayingView = (ImageView) view.findViewById(ResourceUtils.getResourceId("id", "left_audio_notplaying"));
                    }else if( "center".equals( layout ) ){
                        playingView = (ViewFlipper) view.findViewById(ResourceUtils.getResourceId("id", "center_audio"));
                        notPlayingView = (ImageView) view.findViewById(ResourceUtils.getResourceId("id", "center_audio_notplaying"));
                    }
                    // While audio plays, the old flipper is reset to its first frame and hidden,
                    // its icon is restored and the player is stopped. A new clip starts only when
                    // the tapped bubble differs, so a second tap on the same bubble just stops it.
                    if(audioPlayer.isPlaying()){
                        if(flipper != null){
                            flipper.stopFlipping();
                            flipper.setDisplayedChild(0);
                            flipper.setVisibility(View.GONE);
                            if(notPlayingIcon != null)
                                notPlayingIcon.setVisibility(View.VISIBLE);
                            audioPlayer.stop();

                        }

                        // Views are compared by reference, so another row, or another side of the
                        // same row, counts as a different bubble.
                        if(playingView != flipper){

                            flipper = playingView;
                            flipper.setVisibility(View.VISIBLE);
                            flipper.startFlipping();

                            // The old icon was just made visible above, so it is replaced and
                            // hidden only when the tapped row's icon is a different view.
                            if(notPlayingView != notPlayingIcon){

                                notPlayingIcon = notPlayingView;
                                notPlayingIcon.setVisibility(View.GONE);

                            }

                            setIdle(false);
                            audioPlayer.play(url);  
                        }
                    }else{
                        // Nothing is playing, so the tapped row's views are taken over without
                        // resetting any earlier flipper.
                        flipper = playingView;
                        notPlayingIcon = notPlayingView;

                        flipper.setVisibility(View.VISIBLE);
                        notPlayingIcon.setVisibility(View.GONE);

                        flipper.startFlipping();
                        setIdle(false);
                        audioPlayer.play(url);  
                    }

                }
            }
        }
    }

    /**
     * Synchronized together with setIdle so the completion callback and the taps see one
     * consistent flag.
     */
    private synchronized boolean isIdle(){

        return idle;
    }

    private synchronized void setIdle(boolean aIdle){

        idle = aIdle;
    }

    /**
     * Can be called when nothing plays. The player is stopped only if it is playing, but the
     * current flipper is always reset and its icon shown.
     */
    public void stopPlayback() {
        if(audioPlayer != null && audioPlayer.isPlaying()){
            audioPlayer.stop();
            // -1 matches no list position, so the next bind shows every row's not-playing icon.
            playingPosition = -1;
        }

        if(flipper != null){
            flipper.stopFlipping();
            flipper.setDisplayedChild(0);
            flipper.setVisibility(View.GONE);
            if(notPlayingIcon != null)
                notPlayingIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the playing row's views and position. The completion sound plays only when a clip was
     * started through playAudio and its flipper is still animating, and idle is set afterwards so
     * that check sees the earlier state.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(flipper != null){
            flipper.setVisibility(View.GONE);
        }
        if(notPlayingIcon != null){
            notPlayingIcon.setVisibility(View.VISIBLE);
        }
        playingPosition = -1;
        // stopPlayback stops the flipping before the player, so this check is false after a manual
        // stop and no sound plays.
        if( !isIdle() && flipper != null && flipper.isFlipping()){

            flipper.stopFlipping();
            flipper.setDisplayedChild(0);
            // Created once with the context and reused; if the context is null the sound is
            // skipped.
            if(completionSound == null){
                if(context != null){
                    completionSound = MediaPlayer.create(context, ResourceUtils.getResourceId("raw", "play_completed"));
                }
            }
            if(completionSound != null){
                completionSound.setLooping(false);
                completionSound.start();
            }
        }
        setIdle(true);
    }

    /**
     * Only taps on the content layout are handled, and the position comes from the keyed tag
     * bindView sets. A missing or out-of-range position is ignored.
     */
    @Override
    public void onClick(View view) {
        if( view.getId() == ResourceUtils.getResourceId("id", "content_layout")){
            Logger.d("test", "" + view.getId());
            Object tag = view.getTag(ResourceUtils.getResourceId("id", "pubplat_list_position"));
            if(tag != null && tag instanceof Integer){
                int position = (Integer) tag;
                // Checked again because the list may have changed since the row was bound.
                if(messages != null && position >= 0 && position < messages.size()){
                    playAudio(messages.get(position), view, position);
                }
            }
        }
    }

    /**
     * False until the first play creates the player.
     */
    public boolean isPlayingAudio() {
        return audioPlayer != null ? audioPlayer.isPlaying() : false;
    }

    /**
     * Meant to run after binding, when pendingMessages holds the rows seen in the init state. The
     * set is trimmed to ten entries, a task is started for each audio URL, and then the set is
     * emptied, so a message still in init is queued again only when it is bound again.
     */
    public void downloadPending(){
        if(pendingMessages.size() > 0){
            // Trimming limits how many download tasks one call can start.
            ImUtils.trimSetToSize(pendingMessages, 10);
            for(IFileMessage pendingMessage : pendingMessages){
                BaseTemplateMsg templateMsg = null;
                try{
                    if(pendingMessage instanceof TemplateMessage){
                        TemplateMessage message = (TemplateMessage) pendingMessage;
                        templateMsg = message.getTemplateMsg();
                    }
                    if(templateMsg instanceof AudioTemplateMsg){
                        AudioTemplateMsg msg = (AudioTemplateMsg) templateMsg;

                        String urlString = msg.getAudioUrl();
                        Logger.d("AudioViewManagerLOAD_URL ", urlString);

                        if(pendingMessage != null && !TextUtils.isEmpty(urlString)){
                            // A task is started only when tryAddDownloading returns false for this
                            // URL, so a URL it reports true for gets no second task.
                            if(!AudioDownloadTask.tryAddDownloading(urlString)){
                                new AudioDownloadTask(adapter, (Message)pendingMessage).execute(urlString);
                            }
                        }
                    }
                }catch (RejectedExecutionException e) {
                    // A task the executor rejects is logged and skipped, and the loop goes on with
                    // the next message.
                    Logger.w("AudioViewManager", e );
                }
            }
            // Cleared even when tasks were skipped or rejected.
            pendingMessages.clear();
        }
    }

    /**
     * -1 after stopPlayback or onCompletion; otherwise the position of the last clip started.
     */
    public int getPlayingPosition() {
        return playingPosition;
    }
}
