/*
 * Builds the password prompt as an AlertDialog around one masked EditText. The OK listener only
 * picks a toast from what was typed and changes no state, while Cancel closes the dialog with no
 * listener and no toast.
 */
package torvedor.psalms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for the password that MainActivity.checkPassword() wants. No password ships with the app,
 * so every entry is refused and "pref_auth" stays on.
 */
public class PasswordDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The field is captured by the OK listener, so the text is read at click time.
		final EditText password = new EditText(getActivity());
		// The password variation masks characters only when it is combined with TYPE_CLASS_TEXT.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.password_title)
				.setView(password)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Zero length picks the empty-entry message and any other text the wrong
						// one; the text itself is never compared.
						final int message = password.getText().length() == 0
								? R.string.password_empty : R.string.password_wrong;
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
