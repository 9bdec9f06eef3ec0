/*
 * Runs the bottom-tab home screen. Four tab layouts swap fragments inside home_main_fl, and
 * bottomControl repaints the tab bar to mark the chosen tab. Each tab fragment is created and
 * added the first time its tab is picked, and only shown after that. The fragment that was
 * visible, tracked in newFragment, is hidden in the same transaction. onCreate opens on the
 * conversation tab when AccountCleaner.imKit is non-null and on the work tab otherwise. Activity
 * results go to the visible fragment, and two back presses within 2000 ms exit the app.
 */
package com.dorvavan.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvavan.common.module.activity.UeGPBaseActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.fragment.ContactsFragment;
import com.dorvavan.market.fragment.MUserFragment;
import com.dorvavan.market.fragment.WorkFragment;

import unnamed.AccountCleaner;
import unnamed.AppUpdateHelper;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginChecker;
import unnamed.MusicPlayerController;

public class DoctorHomeActivity extends UeGPBaseActivity {

    /**
     * The three arrays are parallel: index i of each icon array belongs to bottom_ids[i], and
     * bottomControl relies on this. A new tab needs an entry at the same index in all three
     * arrays.
     */
    private int[] bottom_ids = new int[]{R.id.home_im_message_layout_rl, R.id.home_work_layout_rl, R.id.home_contacts_layout_rl,
            R.id.home_user_layout_rl};
    // 底部标题相应的资源图标ID
    private int[] bottom_ids_resid = new int[]{R.drawable.icon_chat_normal,
            R.drawable.icon_work_normal, R.drawable.icon_contact_normal,
            R.drawable.icon_me_normal};
    // 底部标题为选中状态相应的资源图标ID
    private int[] bottom_ids_resid_press = new int[]{R.drawable.icon_chat_highlight,
            R.drawable.icon_work_highlight, R.drawable.icon_contact_highlight,
            R.drawable.icon_me_highlight};
    /**
     * Holds the fragment now shown in home_main_fl. Every tab switch hides it and then reassigns
     * it, so onCreate must set it before the first click.
     */
    private Fragment newFragment = null;
    /**
     * Each tab fragment stays null until its tab is first chosen or onCreate adds it. It is then
     * reused, so its state survives switching tabs.
     */
    private Fragment iMConversationListFragment = null;
    private Fragment mWorkFragment;
    private Fragment mContactsFragment;
    private Fragment mUserFragment;

    private View.OnClickListener bottomOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A click refused by ClickGuard is dropped before any transaction is begun.
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            // Stays true only when a switch is committed. Tapping the tab already shown, or
            // failing the IM or login check, sets it false so the bar is not repainted.
            boolean isOpen = true;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            int viewId = v.getId();

            switch (viewId) {
                case R.id.home_work_layout_rl:
                    // The instanceof test makes a tap on the work tab do nothing while that tab is
                    // already visible.
                    if (!(newFragment instanceof WorkFragment)) {
                        if (mWorkFragment == null) {
                            mWorkFragment = new WorkFragment();
                            transaction.add(R.id.home_main_fl, mWorkFragment);
                        } else {
                            transaction.show(mWorkFragment);
                        }
                        // Hiding the old fragment in the same transaction as the add or show makes
                        // the swap a single commit.
                        transaction.hide(newFragment).commit();
                        newFragment = mWorkFragment;
                    } else {
                        isOpen = false;
                    }
                    break;

                case R.id.home_contacts_layout_rl:
                    if (!(newFragment instanceof ContactsFragment)) {
                        if (mContactsFragment == null) {
                            mContactsFragment = new ContactsFragment(-1);
                            transaction.add(R.id.home_main_fl, mContactsFragment);
                        } else {
                            transaction.show(mContactsFragment);
                        }
                        transaction.hide(newFragment).commit();
                        newFragment = mContactsFragment;
                    } else {
                        isOpen = false;
                    }
                    break;

                case R.id.home_im_message_layout_rl:
                    // This tab needs imKit. The conversation fragment is matched by identity with
                    // the cached field because its class is not referenced here.
                    if (AccountCleaner.imKit == null || newFragment == iMConversationListFragment) {
                        isOpen = false;
                        break;
                    }
                    if (iMConversationListFragment == null) {
                        iMConversationListFragment = AccountCleaner.imKit.getConversationFragment();
                        transaction.add(R.id.home_main_fl, iMConversationListFragment);
                    } else {
                        // Re-showing a hidden fragment does not move it through its lifecycle, so
                        // onResume is called by hand to let it refresh.
                        iMConversationListFragment.onResume();
                        transaction.show(iMConversationListFragment);
                    }
                    transaction.hide(newFragment).commit();
                    newFragment = iMConversationListFragment;
                    break;

                case R.id.home_user_layout_rl:
                    // When checkLogin returns false, the current fragment and the tab bar stay as
                    // they were.
                    if (LoginChecker.checkLogin(DoctorHomeActivity.this)) {
                        if (!(newFragment instanceof MUserFragment)) {
                            if (mUserFragment == null) {
                                mUserFragment = new MUserFragment();
                                transaction.add(R.id.home_main_fl, mUserFragment);
                            } else {
                                transaction.show(mUserFragment);
                            }
                            transaction.hide(newFragment).commit();
                            newFragment = mUserFragment;
                        } else {
                            isOpen = false;
                        }

                    } else {
                        isOpen = false;
                    }
                    break;
            }
            if (isOpen) {
                bottomControl(viewId);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_doctor_home);
        // Without the container view no start fragment is added, and newFragment stays null.
        if (findViewById(R.id.home_main_fl) != null) {
            // Tab fragments restored after recreation are removed, so only the start tab is shown.
            if (savedInstanceState != null) {
                FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f != null && f.getId() == R.id.home_main_fl) {
                        restored.remove(f);
                    }
                }
                restored.commit();
            }
            // Example: with imKit present, the bar marks the message tab and newFragment is the
            // conversation fragment, so a later tap on work adds WorkFragment and hides the
            // conversation list.
            if (AccountCleaner.imKit != null) {
                bottomControl(R.id.home_im_message_layout_rl);
                iMConversationListFragment = AccountCleaner.imKit
                        .getConversationFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.home_main_fl, iMConversationListFragment).commit();
                newFragment = iMConversationListFragment;
            } else {
                bottomControl(R.id.home_work_layout_rl);
                mWorkFragment = new WorkFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.home_main_fl, mWorkFragment).commit();
                newFragment = mWorkFragment;
            }
        }

        // Runs after the start tab is set up, so listeners can only fire once newFragment exists.
        init();
    }

    /**
     * Attaches one shared listener to every tab and checks for an upgrade. It binds the music
     * controller to home_music_layout; onDestroy releases that controller.
     */
    private void init() {
        for (int i = 0; i < bottom_ids.length; i++) {
            findViewById(bottom_ids[i]).setOnClickListener(bottomOnClickListener);
        }
        AppUpdateHelper.checkUpgrade(this);

        MusicPlayerController.getInstance().init(this, findViewById(R.id.home_music_layout));
    }

    /**
     * 底部 bottomviewid 控制器
     *
     * @param bottomviewid bottomviewid
     */
    private void bottomControl(int bottomviewid) {
        // Each tab starts with color _a8a8a8, the btn_backgrund background and its normal icon.
        // Only the tab matching bottomviewid gets _0ec5ba, a transparent background and its
        // highlight icon. Example: bottomControl(R.id.home_work_layout_rl) gives index 1
        // icon_work_highlight, and the other three tabs get normal icons.
        for (int i = 0; i < bottom_ids.length; i++) {
            int titleid = this.bottom_ids[i];
            int colorid = R.color._a8a8a8;
            int bgid = R.drawable.btn_backgrund;
            int resid = 0;
            if (bottom_ids_resid_press.length > 0) {
                resid = bottom_ids_resid[i];
            }
            // 判断是否为选中的底部
            if (bottomviewid == titleid) {
                colorid = R.color._0ec5ba;
                bgid = R.color.transparent;
                if (bottom_ids_resid_press.length > 0) {
                    resid = bottom_ids_resid_press[i];
                    colorid = R.color._0ec5ba;
                }
            }
            // The casts assume each tab is a RelativeLayout whose first child is a LinearLayout,
            // with the ImageView at child 0 and the title TextView at child 1.
            RelativeLayout rl = (RelativeLayout) findViewById(bottom_ids[i]);
            rl.setBackgroundResource(bgid);
            View layout = rl.getChildAt(0);
            if (layout != null) {
                LinearLayout ll = (LinearLayout) layout;
                TextView titile_tv = (TextView) ll.getChildAt(1);
                titile_tv.setTextColor(AppUtils.getColor(colorid));
                // A resid of 0 leaves the current image untouched.
                if (0 != resid) {
                    ImageView img = (ImageView) ll.getChildAt(0);
                    img.setImageResource(resid);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the visible tab receives the result; hidden tab fragments never see it.
        if (newFragment != null) {
            newFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        // Only intents flagged imNotification open a chat, using the targetId extra. Any other
        // intent is ignored.
        if (intent.getBooleanExtra("imNotification", false)) {
            String targetId = intent.getStringExtra("targetId");
            AccountCleaner.openChat(this, targetId);
        }
    }

    /**
     * Time of the last back press that showed the quit tip. It starts at 0, so the first press
     * always shows the tip.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a press at time t shows the tip and records t. A second press before t+2000
            // ms exits the app, while one at t+2500 ms shows the tip again and resets the timer.
            // Returning true stops the default back handling either way.
            if (System.currentTimeMillis() - exitTime > 2000) {
                AppUtils.showToast(R.string.quit_tips);
                exitTime = System.currentTimeMillis();
            } else {
                AppUtils.exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (iMConversationListFragment != null) {
            // Forwarded on every activity resume, whether or not the conversation tab is visible.
            iMConversationListFragment.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The music controller is released before the base class tears down.
        MusicPlayerController.getInstance().release();
        super.onDestroy();
    }
}
