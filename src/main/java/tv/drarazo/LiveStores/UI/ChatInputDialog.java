/*
 * Chat message input dialog that wraps a second Dialog built from the chat input layout and style.
 * show, hide and dismiss act on that inner dialog, not on this one. Tapping the send button passes
 * the typed text to the registered callback, closes the dialog unless the lock box is checked, and
 * clears the field.
 */
package tv.drarazo.LiveStores.UI;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import tv.drarazo.LiveStores.R;

public class ChatInputDialog extends Dialog 
{
	Dialogcallback dialogcallback;
	Dialog dialog;
	Button sure;
	EditText editText;
	CheckBox chkboxLock;
	Context context;
	
	public interface Dialogcallback {  
        public abstract void dialogdo(String str);  
    }  
    
    public ChatInputDialog(Context con) 
    {
		super(con);
		context = con;
		dialog = new Dialog(context, R.style.chatInputDialog);
		dialog.setContentView(R.layout.uc_live_chat_input_dialog);
		sure = (Button) dialog.findViewById(R.id.btnDialog_Send);
		editText = (EditText) dialog.findViewById(R.id.etDialog_Message); 
		chkboxLock = (CheckBox) dialog.findViewById(R.id.chkboxLock);
		// setDialogCallback must be called before the first tap, because the listener calls
		// dialogcallback with no null check.
		sure.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
		        dialogcallback.dialogdo(editText.getText().toString());
		        // This dismiss is the class's override, so it closes the inner dialog. The field
		        // is cleared only after the callback has received its text.
		        if(!chkboxLock.isChecked()) {dismiss();}
		        editText.setText("");
			}
		});
	}
    
    public void setDialogCallback(Dialogcallback dialogcallback)
    {  
        this.dialogcallback=dialogcallback;  
    }
    
    public String getText() 
    {
        return editText.getText().toString(); 
    }
    
    @Override
    public void show() 
    {
         dialog.show();
    }
    
    @Override
    public void hide() 
    {
         dialog.hide();
    }
    
    @Override
    public void dismiss()
    {         
    	dialog.dismiss();
    }
    
}
