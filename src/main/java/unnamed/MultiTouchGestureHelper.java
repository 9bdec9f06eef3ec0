/*
 * Turns raw touches into two-finger tap and double-tap detection and, on a two-finger double tap,
 * offers a dialog that uploads logs tagged with a session id. The owner must feed every event to
 * handlePointerEvent and to a GestureDetector that uses this object as both listeners. onDown and
 * pointer-down store a copy of the event in lastEvent, and the finger start positions are kept in
 * fields. A first two-finger tap queues a delayed TapHandler message 0, and a second one within
 * the double-tap timeout swaps it for message 1. A detected vertical scroll or pinch removes a
 * pending message 0.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import java.util.UUID;

public class MultiTouchGestureHelper implements GestureDetector.OnDoubleTapListener,GestureDetector.OnGestureListener {
	
	public final String className = MultiTouchGestureHelper.class.getSimpleName();
	/**
	 * Static, so every constructor overwrites it with the scaled slop of its own context; movement
	 * smaller than this many pixels counts as no movement.
	 */
	public static float touchSlop;
	public static final long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
	Context context;
	/**
	 * Private copy of the latest down or pointer-down event, which the delayed messages read when
	 * they fire.
	 */
	private MotionEvent lastEvent;
	/**
	 * Raised on DOWN and POINTER_DOWN and lowered on UP and POINTER_UP, so it stays accurate only
	 * if every event reaches handlePointerEvent.
	 */
	private int activePointers = 0;
    /**
     * Start positions of the first pointer (down) and second pointer (second); isPinching and
     * isVerticalScroll measure movement against them.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    private float secondX = 0.0f;
    private float secondY = 0.0f;
    private float initialSpan = 0.0f;
    
    /**
     * Time of the last two-finger pointer-down, used to skip pointer-downs that arrive within 50
     * ms of it.
     */
    long lastTapTime=System.currentTimeMillis();
    
    private String sessionId;
    
	private boolean multiTouchSupported = true;
	
	public MultiTouchGestureHelper(Context context,String sessionId){
		this.context = context;	
		this.sessionId = sessionId;
		if(TextUtils.isEmpty(this.sessionId)){
			// A null or empty id is replaced by the first eight characters of a random UUID, so
			// the uploaded log name always carries an id.
			this.sessionId = UUID.randomUUID().toString().substring(0,8);
		}
		this.multiTouchSupported = supportsMultitouch(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public static boolean supportsMultitouch(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
	
	/**
	 * Returns true only for a pointer-down that leaves at least two fingers on screen; every other
	 * action just updates activePointers and returns false.
	 */
	public boolean handlePointerEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN:{
        	activePointers++;
        	if(event.getPointerCount() > 1) {
                secondX = event.getX(1);
                secondY = event.getY(1);
                initialSpan = getPointerSpacing(event,0,1);
                
                // MotionEvent.obtain makes a pooled copy, so the previous copy is recycled before
                // it is replaced.
                if(lastEvent != null)
                	lastEvent.recycle();
                lastEvent = MotionEvent.obtain(event);
                
                //confirm whether is a double tap
                if(System.currentTimeMillis()-lastTapTime>50){
                	// With no message 0 pending this is a first tap, so message 0 is queued. If
                	// one is pending, a second two-finger tap came within the timeout, so message
                	// 0 is removed and message 1 is queued instead. Example: taps at 0 ms and 200
                	// ms with a 300 ms timeout end in a single message 1 at 500 ms.
                	if(!handler.hasMessages(0)){
                		handler.sendEmptyMessageDelayed(0, doubleTapTimeout);
                	}else{
                		handler.removeMessages(0);
                		handler.sendEmptyMessageDelayed(1, doubleTapTimeout);
                	}
                }
                // Updated even when the 50 ms guard skipped scheduling, so a rapid burst of
                // pointer-downs keeps pushing the window forward.
                lastTapTime = System.currentTimeMillis();
                
                return true;
            }
        }break;
        case MotionEvent.ACTION_DOWN:
            activePointers++;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:{
        	activePointers--;
        }break;
        }
        return false;
    }
		
	
	@Override
	public boolean onDown(MotionEvent event) {
		// Same recycle-then-copy as on pointer-down; GestureDetector calls onDown before
		// onDoubleTap, which reads lastEvent.
		if(lastEvent != null)
			lastEvent.recycle();
		lastEvent = MotionEvent.obtain(event);
		downX = event.getX();
        downY = event.getY();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return true;
	}

	// without multitouch a long press opens the log upload dialog instead
	@Override
	public void onLongPress(MotionEvent arg0) {
		if(!multiTouchSupported){
			String[] list = new String[]{"上传日志:"+sessionId};
			WxAlertDialog dialog = new WxAlertDialog.Builder(context).setTitle("辅助").setItems(list, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The upload runs on a pool thread, and each callback posts its result toast
					// to the main looper of context.
					WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable(){
						@Override
						public void run() {
							Logger.uploadIMLog("userupload_"+sessionId, new IWxCallback(){
							@Override
							public void onProgress(int progress) {}
							@Override
							public void onSuccess(Object... result) {
								Handler handler = new Handler(context.getMainLooper());
								handler.post(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(SysUtil.sApp, "上传成功", Toast.LENGTH_SHORT).show();
									}
								});
							}
							@Override
							public void onError(int code, String info) {
								Handler handler = new Handler(context.getMainLooper());
								handler.post(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(SysUtil.sApp, "上传失败", Toast.LENGTH_SHORT).show();
									}
								});
							}}); 
					}});
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {					
				}
			}).create();
			dialog.show();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2,
			float arg3) {
		// e2 is the current event. A vertical drag of one or two fingers, or a pinch, means the
		// touch is not a tap, so a pending message 0 is dropped while message 1 stays queued.
		boolean isVerticalScroll = isVerticalScroll(e2);
		boolean isPinc = isPinching(e2);
		if(isVerticalScroll || isPinc){
			cancelSingleTap();
		}
		return true;
	}
	
	public boolean onDoubleTap(MotionEvent e){
		// Relies on onDown having set lastEvent. Message 1 is queued only for a one-finger double
		// tap, and showLogUploadDialog then acts only if lastEvent holds two pointers when the
		// message fires.
		if(lastEvent.getPointerCount() == 1){
			handler.sendEmptyMessageDelayed(1, doubleTapTimeout);
		}
		return true;
	}
	
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true; 
	}
	
	/**
	 * Reached from the GestureDetector and from message 0 with lastEvent; it returns true in every
	 * case.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e){
		if(!handler.hasMessages(0)){
			if(lastEvent.getPointerCount() == e.getPointerCount()){
				if(activePointers == 1){
					if(lastEvent.getPointerCount() == 2){
					}
			}
		}
		}
		return true;
	}
	
	/**
	 * Shows the dialog only when the device supports multitouch and e has exactly two pointers; it
	 * returns true either way.
	 */
	public boolean showLogUploadDialog(MotionEvent e){
		if(multiTouchSupported){
			if(e.getPointerCount() == 2){
			String[] list = new String[]{"上传日志:"+sessionId};
			WxAlertDialog dialog = new WxAlertDialog.Builder(context).setTitle("辅助").setItems(list, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable(){
						@Override
						public void run() {
							Logger.uploadIMLog("userupload_"+sessionId, new IWxCallback(){
							@Override
							public void onProgress(int progress) {}
							@Override
							public void onSuccess(Object... result) {
								Handler handler = new Handler(context.getMainLooper());
								handler.post(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(SysUtil.sApp, "上传成功", Toast.LENGTH_SHORT).show();
									}
								});
							}
							@Override
							public void onError(int code, String info) {
								Handler handler = new Handler(context.getMainLooper());
								handler.post(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(SysUtil.sApp, "上传失败", Toast.LENGTH_SHORT).show();
									}
								});
							}}); 
					}});
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {					
				}
			}).create();
			dialog.show();
			Logger.d("wjtest", "onDoubleTapConfirmed 2");
			}
		}
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent arg0) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return true;
	}	
	
	/**
	 * Needs exactly two pointers. Example: fingers start at y 100 and 300 with no x movement, then
	 * move to y 80 and 320. The spacing grows from 200 to 240, fdy1 is 20 and fdy2 is -20, and
	 * their product -400 is not positive. This counts as a pinch when touchSlop is below 40.
	 */
	private boolean isPinching( MotionEvent event ) {
        if( event.getPointerCount() == 2 ) { // two finger interaction
            float span      = getPointerSpacing(event,0,1);
            
            float fdx1 = downX-event.getX(0);
            float fdy1 = downY-event.getY(0);
            
            float fdx2 = secondX-event.getX(1);
            float fdy2 = secondY-event.getY(1);
            
            if(Math.abs(span-initialSpan)>touchSlop){ // spacing changed beyond the touch slop
            	if( fdy1*fdy2 <= 0 && fdx1*fdx2<=0 ) // fingers move in opposite directions
            		return true; 
            }
        }
        return false;
    }
	
	/**
	 * Euclidean distance between the pointers at the given indices, so (0,0) and (3,4) give 5;
	 * with fewer than two pointers it returns 0.
	 */
	public float getPointerSpacing( MotionEvent event, int pointerA, int pointerB) {
        if( event.getPointerCount() >= 2 ) {
            float x = event.getX(pointerA) - event.getX(pointerB);
            float y = event.getY(pointerA) - event.getY(pointerB);
            return (float)Math.sqrt( x*x + y*y );
        }
        return 0.0f;
    }

    /**
     * Two fingers count only when both moved more than touchSlop in the same direction. From y 100
     * and 300 to 60 and 260 gives 40 and 40, with product 1600. A single finger counts once it
     * moves more than touchSlop from downY.
     */
    private boolean isVerticalScroll( MotionEvent event ) {
        if( event.getPointerCount() == 2 ) { // two finger interaction			
            float fdy1 = downY - event.getY(0);
            float fdy2 = secondY - event.getY(1);
            if( fdy1*fdy2 > 0 && Math.abs(fdy1) > touchSlop && Math.abs(fdy2) > touchSlop ) // make sure fingers moves the same direction
                return true;
        } else if(event.getPointerCount() == 1){
        	if(Math.abs(downY -event.getY(0))>touchSlop)
        		return true;
        }
        return false;
    }
    
    /**
     * Built at field initialisation with the plain Handler constructor, so it uses the Looper of
     * the thread that creates the helper, and all delayed messages run there.
     */
    TapHandler handler = new TapHandler();
    
    
    
    private void cancelSingleTap(){
    	if(handler.hasMessages(0)){
    		handler.removeMessages(0);
    	}
    }
    
    class TapHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Message 0 means a two-finger single tap and message 1 a double tap that may open the
			// dialog; any other code throws.
			switch(msg.what){
			case 0:
				onSingleTapConfirmed(lastEvent);
				break;
			case 1:
				showLogUploadDialog(lastEvent); 
				break;
				default:
					throw new RuntimeException("Unknown message "+ msg);
			}
		}
    	
    }
    
}
