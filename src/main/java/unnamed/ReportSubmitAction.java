/*
 * A zero-argument action for a report dialog. It reads and trims the text in descriptionInput,
 * sends it through RequestSigner.sendReport under the fixed type USER_MANUAL_REPORT, and shows a
 * toast either way. The boolean it returns tells the caller whether anything was sent.
 */
package unnamed;

import android.widget.EditText;
import android.widget.Toast;

import com.example.chitraiptv.MainActivity;
import kotlin.jvm.functions.Function0;

public final class ReportSubmitAction implements Function0 {
	
	public final EditText descriptionInput;
	
	public final MainActivity context;
	
	public final MainActivity sender;
	
	public ReportSubmitAction(EditText descriptionInput, MainActivity sender,
	MainActivity context) {
		this.descriptionInput = descriptionInput;
		this.sender = sender;
		this.context = context;
	}
		
	@Override
	public final Object invoke() {
		String desc = descriptionInput.getText().toString();
		desc = StringHelper.trim(desc).toString();
		// Input that is empty after StringHelper.trim sends nothing, shows a prompt and returns
		// false.
		if (desc.length() > 0) {
			RequestSigner.sendReport(sender, "USER_MANUAL_REPORT", desc, "");
			Toast.makeText(context, "Report sent successfully! Thank you.", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			Toast.makeText(context, "Please write a short description.", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
