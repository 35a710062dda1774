/*
 * Builds a screen whose button opens a QuickAction popup holding seven identical items, then
 * toasts which item was picked or that the popup closed. onCreate inflates a separate popup layout
 * only to take its ScrollViewExt. It hands that scroller to the popup in
 * preencherItensNotificacao, along with the items and listeners, and then wires the button.
 */
package br.com.ralveno.codevipappvip;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import br.com.ralveno.util.ActionItem;
import br.com.ralveno.util.QuickAction;
import br.com.ralveno.util.ScrollViewExt;

public class ActivityQuickAction extends Activity {

	/**
	 * Ids given to each ActionItem and matched against actionId when an item is clicked.
	 */
	private static final int ID_UP 		= 1;
	private static final int ID_DOWN 	= 2;
	private static final int ID_SEARCH 	= 3;
	private static final int ID_INFO 	= 4;
	private static final int ID_ERASE 	= 5;
	private static final int ID_OK 		= 6;
	QuickAction quickAction;
	ScrollViewExt mScroller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_action);
		
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and never attached to this screen; only the scroller inside it
        // is kept, for the popup to use.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.popup_vertical, null);
        mScroller = (ScrollViewExt) viewGroup.findViewById(R.id.scroller);
        
		quickAction = new QuickAction( this, 1 );
		 
		preencherItensNotificacao();

		// Final because the click listener reads it: button1 triggers the popup, and the popup is
		// anchored to btn1.
		final Button btn1 = (Button) findViewById(R.id.btn1);
		Button button1 = (Button) findViewById(R.id.button1);
		
		button1.setOnClickListener(new View.OnClickListener() 	{
			public void onClick(View v) 
			{
				quickAction.show (btn1);
			}
		});

	}
	
	public void preencherItensNotificacao(){
		
		quickAction.setScroller(mScroller);
		// Adds seven items, each with ID_DOWN and the title Next, so a click matches neither
		// ID_SEARCH nor ID_INFO and falls to the last branch, toasting "Next selected".
		for(int i=0; i<7 ; i++){
			ActionItem act = new ActionItem(ID_DOWN, "Next", getResources().getDrawable(R.drawable.sem_foto) );
			quickAction.addActionItem(act);		
		}
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
		{			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId, String acaoId) 
			{				
				ActionItem actionItem = quickAction.getActionItem(pos);
				

				if (actionId == ID_SEARCH) 
				{
					Toast.makeText(getApplicationContext(), "Let's do some search action", Toast.LENGTH_SHORT).show();
				} 
				else if (actionId == ID_INFO) 
				{
					Toast.makeText(getApplicationContext(), "I have no info this time", Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					Toast.makeText(getApplicationContext(), actionItem.getTitle() + " selected", Toast.LENGTH_SHORT).show();
				}
				
			}
		});		
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() 
		{		
			@Override
			public void onDismiss() 
			{
				Toast.makeText(getApplicationContext(), "Dismissed", Toast.LENGTH_SHORT).show();			
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu has no entries.
		return true;
	}

}
