// Stands in for the IM library's WxAlertDialog (outside code that can't be had).
package com.alibaba.mobileim.fundamental.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * The IM screens' alert dialog: an alert dialog whose buttons can be turned off and on.
 */
public class WxAlertDialog extends AlertDialog {

	protected WxAlertDialog(Context context) {
		super(context);
	}

	/** Turns a button (DialogInterface.BUTTON_POSITIVE, ...) off; the dialog must be showing. */
	public void setDisableButtion(int whichButton) {
		Button button = getButton(whichButton);
		if (button != null) {
			button.setEnabled(false);
		}
	}

	public void setEnableButtion(int whichButton) {
		Button button = getButton(whichButton);
		if (button != null) {
			button.setEnabled(true);
		}
	}

	/**
	 * Builds WxAlertDialogs from the title, icon, message or items, view and buttons given.
	 */
	public static class Builder extends AlertDialog.Builder {

		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private int iconId;
		private Drawable icon;
		private CharSequence[] items;
		private DialogInterface.OnClickListener itemsListener;
		private View view;
		private boolean cancelable = true;
		private final CharSequence[] buttonTexts = new CharSequence[3];
		private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];

		public Builder(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		@Override
		public Builder setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		@Override
		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		@Override
		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		@Override
		public Builder setIcon(int iconId) {
			this.iconId = iconId;
			return this;
		}

		@Override
		public Builder setIcon(Drawable icon) {
			this.icon = icon;
			return this;
		}

		@Override
		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemsListener = listener;
			return this;
		}

		@Override
		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		@Override
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		@Override
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return button(0, text, listener);
		}

		@Override
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return button(0, context.getText(textId), listener);
		}

		@Override
		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return button(1, text, listener);
		}

		@Override
		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return button(1, context.getText(textId), listener);
		}

		@Override
		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return button(2, text, listener);
		}

		@Override
		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			return button(2, context.getText(textId), listener);
		}

		private Builder button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
			buttonTexts[index] = text;
			buttonListeners[index] = listener;
			return this;
		}

		/**
		 * Only the settings overridden above reach the dialog. Anything set through other
		 * AlertDialog.Builder methods, such as setOnCancelListener or setAdapter, is kept by the
		 * superclass but ignored here, unlike AlertDialog.Builder.create, which applies them.
		 */
		@Override
		public WxAlertDialog create() {
			final WxAlertDialog dialog = new WxAlertDialog(context);
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (icon != null) {
				dialog.setIcon(icon);
			} else if (iconId != 0) {
				dialog.setIcon(iconId);
			}
			// When both items and a view are given, this stub shows only the items list and drops
			// the view, whereas AlertDialog.Builder shows both.
			if (items != null) {
				ListView list = new ListView(context);
				list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						if (itemsListener != null) {
							itemsListener.onClick(dialog, position);
						}
						dialog.dismiss();
					}
				});
				dialog.setView(list);
			} else if (view != null) {
				dialog.setView(view);
			}
			int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
			for (int i = 0; i < which.length; i++) {
				if (buttonTexts[i] != null) {
					dialog.setButton(which[i], buttonTexts[i], buttonListeners[i]);
				}
			}
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}
