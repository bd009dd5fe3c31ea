/*
 * Runs on the main looper and turns codes sent by the game into UI. Code 1 shows a plain alert,
 * and code 2 shows an edit box whose text goes back to the native engine on the GL thread. Code 8
 * shows a toast of the activity's mData, and codes 3 and 11 move startup along; any other code is
 * ignored. DialogMessage and EditBoxMessage carry the dialog text in Message.obj.
 */
package com.Tq.TexasClientAndroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.Toast;

import com.Tq.C3Engine.RelayNative;

// The activity's handler: Message.what is the action code of GameAction, showDialog and
// showEditTextDialog.
public class Cocos2dxHandler extends Handler {
	private final TexasClientActivity mActivity;

	public Cocos2dxHandler(TexasClientActivity activity) {
		// The handler is bound to the main looper whatever thread builds it, so every dialog and
		// toast here is created on the UI thread.
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// For this code msg.obj must be a DialogMessage, and for code 2 an EditBoxMessage;
		// otherwise the cast throws.
		case 1:
			showDialog((DialogMessage) msg.obj);
			break;
		case 2:
			showEditBoxDialog((EditBoxMessage) msg.obj);
			break;
		case 3:
			// Resources are ready on the card.
			mActivity.InitRender();
			break;
		case 4:
			showDialog(new DialogMessage("SDCard", "Copying the game resources to the SDCard failed."));
			break;
		case 8:
			// mData is read when the message is handled, not when it was sent, so the toast shows
			// whatever the activity holds at that moment.
			Toast.makeText(mActivity, mActivity.mData, Toast.LENGTH_LONG).show();
			break;
		case 11:
			// The engine is initialised: it can now log in with the device info.
			mActivity.getLoginDeviceInfo();
			break;
		default:
			break;
		}
	}

	private void showDialog(DialogMessage dialogMessage) {
		new AlertDialog.Builder(mActivity).setTitle(dialogMessage.title).setMessage(dialogMessage.message)
				.setPositiveButton(mActivity.getString(R.string.btn_ok), null).show();
	}

	private void showEditBoxDialog(EditBoxMessage editBoxMessage) {
		final EditText editText = new EditText(mActivity);
		// A zero or negative maxLength means no limit. A limit of 5 cuts "Alice123" down to
		// "Alice".
		if (editBoxMessage.maxLength > 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(editBoxMessage.maxLength) });
		}
		editText.setText(editBoxMessage.content);

		new AlertDialog.Builder(mActivity).setTitle(editBoxMessage.title).setView(editText)
				.setPositiveButton(mActivity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String strText = editText.getText().toString();
						// The click arrives on the UI thread, so the text is read there and the
						// native call is handed to the GL thread carrying a plain String.
						mActivity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								RelayNative.nativeInsertText(strText);
							}
						});
					}
				})
				.setNegativeButton(mActivity.getString(R.string.btn_cancel), null).show();
	}

	public static class DialogMessage {
		public String title;
		public String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
			this.title = title;
			this.content = content;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
}
