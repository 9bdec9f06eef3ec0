/*
 * Shows a list of ImageBean images full screen in a paged dialog with a "current/total" title.
 * Depending on mode, and only when a callback is given, it adds actions that report back through
 * ResultCallback. The constructor inflates the layout and wires every listener, so setCurrentIndex
 * may be called before show, which sizes the content and opens the dialog. Mode 0 offers a delete
 * icon, modes 1 and 3 a menu toggled over a shadow layer, and mode 2 a save view; deletions go
 * through the adapter, and the title then counts the adapter's pages.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.adpter.ImageBrowserAdapter;
import com.dorvavan.common.dialog.BaseDialog;
import com.dorvavan.common.vo.ImageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImagePreviewDialog {
    private Context context;
    private Dialog dialog;
    /**
     * The size is read from DorvavanApp.dm once, when the object is built, and is used both by the
     * BaseDialog size hooks and by the layout params set in show.
     */
    private int dialogWidth = DorvavanApp.dm.widthPixels;
    private int dialogHeight = DorvavanApp.dm.heightPixels;
    private View contentView;
    private TextView titleView;
    private ImageBrowserAdapter adapter;
    private ViewPager pager;
    private ArrayList<ImageBean> images;
    private ResultCallback callback;
    /**
     * Page chosen by setCurrentIndex, 0 until it is called; show uses it for the mode 0 delete
     * icon and updateTitle uses it for the title.
     */
    private int currentPosition;
    /**
     * In mode 0, pages at or below this index hide the delete icon; while it is -1, every page
     * index (0 or more) is above it, so the icon shows on all pages.
     */
    private int lastHiddenIndex = -1;
    /**
     * Selects the actions wired in initViews: 0 delete icon, 1 menu with delete and cover buttons,
     * 2 save view, 3 menu with save and add buttons; any other value wires only the back button.
     */
    private int mode = 0;

    public ImagePreviewDialog(Context context, ArrayList<ImageBean> images, ResultCallback callback,
                              int mode) {
        this.context = context;
        this.images = images;
        this.callback = callback;
        this.mode = mode;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so its layout params are supplied later in show.
        this.contentView = LayoutInflater.from(context).inflate(AppResourceIds.Layout.dialog_image_browser, null);
        titleView = (TextView) contentView.findViewById(AppResourceIds.Id.head_title_tv);
        pager = (ViewPager) contentView.findViewById(AppResourceIds.Id.image_content_cvp);
        adapter = new ImageBrowserAdapter(context, context);
        pager.setAdapter(adapter);
        adapter.setList(images);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int sel) {
                // Same visibility rule as in show, rerun on each page selection; outside mode 0 or
                // with no callback the icon is left as initViews set it.
                if (mode == 0 && callback != null) {
                    if (sel <= lastHiddenIndex) {
                        contentView.findViewById(AppResourceIds.Id.del_iv).setVisibility(View.GONE);
                    } else {
                        contentView.findViewById(AppResourceIds.Id.del_iv).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // The title is refreshed on scroll state changes and counts the adapter's pages,
                // so removals are reflected; current item 2 of 5 pages reads 3/5.
                titleView.setText((pager.getCurrentItem() + 1) + "/" + adapter.getCount());
            }
        });

        // The anonymous BaseDialog reports the stored width and height through its mWidth and
        // mHeight hooks.
        dialog = new BaseDialog(context, AppResourceIds.Style.mDialog) {

            @Override
            protected int mWidth() {
                return dialogWidth;
            }

            @Override
            protected int mHeight() {
                return dialogHeight;
            }

            @Override
            public void dismiss() {
                super.dismiss();
            }

        };
        View backIv = contentView.findViewById(AppResourceIds.Id.back_iv);
        // Checked for null so a layout without a back view still works.
        if (backIv != null) {
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (callback != null) {
            if (mode == 0) {
                View deleteIcon = contentView.findViewById(AppResourceIds.Id.del_iv);
                if (deleteIcon != null) {
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is reported before removePosition, so the callback
                            // receives the position the image had while it was still in the list.
                            int index = pager.getCurrentItem();
                            callback.onResult(index);
                            adapter.removePosition(index);
                            // Removing the only page closes the dialog; otherwise the title is
                            // rebuilt from the pager's item after removal, for example 3 pages
                            // down to 2 shows (current + 1)/2.
                            if (adapter.getCount() == 0) {
                                dialog.dismiss();
                            } else {
                                titleView.setText((pager.getCurrentItem() + 1) + "/" + adapter.getCount());
                            }
                        }
                    });
                }
            } else if (mode == 1) {
                View more = contentView.findViewById(AppResourceIds.Id.more_iv);
                more.setVisibility(View.VISIBLE);
                final View shadowLayout = contentView.findViewById(AppResourceIds.Id.shadow_ll);
                final View moreLayout = contentView.findViewById(AppResourceIds.Id.more_ll);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The shadow layer and the menu are always shown or hidden together, keyed
                        // on the shadow's visibility.
                        if (shadowLayout.getVisibility() == View.GONE) {
                            shadowLayout.setVisibility(View.VISIBLE);
                            moreLayout.setVisibility(View.VISIBLE);
                        } else {
                            shadowLayout.setVisibility(View.GONE);
                            moreLayout.setVisibility(View.GONE);
                        }
                    }
                });
                // Tapping the shadow outside the menu closes both.
                contentView.findViewById(AppResourceIds.Id.shadow_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shadowLayout.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                    }
                });

                ((Button) contentView.findViewById(AppResourceIds.Id.del_btn)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int index = pager.getCurrentItem();
                        // The delete button sends index plus type 0; the cover button sends the
                        // same keys with type 1.
                        Map<String, Object> rsMap = new HashMap<String, Object>();
                        rsMap.put("index", index);
                        rsMap.put("type", 0);
                        callback.onResult(rsMap);
                        // Unlike cover, delete also drops the page and closes the dialog once none
                        // remain.
                        adapter.removePosition(index);
                        if (adapter.getCount() == 0) {
                            dialog.dismiss();
                        } else {
                            titleView.setText((pager.getCurrentItem() + 1) + "/" + adapter.getCount());
                        }
                        shadowLayout.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                    }
                });
                ((Button) contentView.findViewById(AppResourceIds.Id.corver_btn)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        int index = pager.getCurrentItem();
                        Map<String, Object> rsMap = new HashMap<String, Object>();
                        rsMap.put("index", index);
                        rsMap.put("type", 1);
                        callback.onResult(rsMap);
                        shadowLayout.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                    }
                });

            } else if (mode == 2) {
                View save = contentView.findViewById(AppResourceIds.Id.save_tv);
                save.setVisibility(View.VISIBLE);
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageBean image =
                                adapter.getImageBean(pager.getCurrentItem());

                    }
                });
            } else if (mode == 3) {
                View more = contentView.findViewById(AppResourceIds.Id.more_iv);
                more.setVisibility(View.VISIBLE);
                final View shadowLayout = contentView.findViewById(AppResourceIds.Id.shadow_ll);
                // Mode 3 toggles im_more_ll instead of more_ll, with the same shadow handling as
                // mode 1.
                final View moreLayout = contentView.findViewById(AppResourceIds.Id.im_more_ll);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (shadowLayout.getVisibility() == View.GONE) {
                            shadowLayout.setVisibility(View.VISIBLE);
                            moreLayout.setVisibility(View.VISIBLE);
                        } else {
                            shadowLayout.setVisibility(View.GONE);
                            moreLayout.setVisibility(View.GONE);
                        }
                    }
                });
                contentView.findViewById(AppResourceIds.Id.shadow_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shadowLayout.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                    }
                });

                ((Button) contentView.findViewById(AppResourceIds.Id.im_save_btn)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ImageBean image =
                                adapter.getImageBean(pager.getCurrentItem());
                        // Save calls buildRecord with add false and then shows a toast; nothing is
                        // sent to the callback.
                        buildRecord(image, false);
                        AppUtils.showToast("保存成功");
                        shadowLayout.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                    }
                });
                Button addBtn = (Button) contentView.findViewById(AppResourceIds.Id.im_add_record_btn);
                addBtn.setText("添加到病历");
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Add reads the image through getCurrentImage, wraps the buildRecord text
                        // (add true) in a new ImageBean and hands it to the callback.
                        String text = buildRecord(getCurrentImage(), true);
                        ImageBean result = new ImageBean(0, "", text);
                        callback.onResult(result);
                        shadowLayout.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Record text for an image, called by the mode 3 save button with add false and by the add
     * button with add true, whose result becomes the text of the ImageBean sent to the callback.
     */
    public String buildRecord(ImageBean currentImage, boolean add) {
        return "";
    }

    public ImageBean getCurrentImage() {
        // Returns null when the list is null or empty; otherwise indexes the constructor's list by
        // the pager's current item.
        return images != null && images.size() > 0 ? images.get(pager.getCurrentItem()) : null;
    }

    public void show() {
        // Applies the same rule as onPageSelected using currentPosition, so the icon matches the
        // page shown when the dialog opens.
        if (mode == 0 && callback != null) {
            if (currentPosition <= lastHiddenIndex) {
                contentView.findViewById(AppResourceIds.Id.del_iv).setVisibility(View.GONE);
            } else {
                contentView.findViewById(AppResourceIds.Id.del_iv).setVisibility(View.VISIBLE);
            }
        }
        // The full dialog size is applied both to the content view and through setContentView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        contentView.setLayoutParams(params);
        dialog.setContentView(contentView, params);
        dialog.show();
    }

    public void setCurrentIndex(int currentPosition) {
        this.currentPosition = currentPosition;
        // Works before show because the pager exists once the constructor has run.
        pager.setCurrentItem(currentPosition);
        updateTitle();
    }

    private void updateTitle() {
        if (titleView != null && images != null) {
            // Counts the constructor's list rather than the adapter: index 2 with 5 images gives
            // 3/5.
            titleView.setText((currentPosition + 1) + "/" + images.size());
        }
    }
}
