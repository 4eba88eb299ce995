package net.oblerex.coolphone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.oblerex.coolphone.model.SettingInfo;
import net.oblerex.coolphone.util.AppPaths;
import net.oblerex.coolphone.util.CallerDatabase;
import net.oblerex.coolphone.util.FileNames;
import net.oblerex.coolphone.view.SideBar;

/**
 * The Class Setting.
 *   联系人来电设置: the phone's contacts by name, each with its saved thumbnail; the chosen ones
 *   open Edit.
 */
public class Setting extends CoolPhoneActivity
{

	ListView                        listView;

	ContactAdapter                  adapter;

	/** the contact ids, in the list's order */
	final ArrayList<Integer>        contactIds = new ArrayList<Integer>();

	HashMap<Integer, SettingInfo>   savedInfos = new HashMap<Integer, SettingInfo>();

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// This page is embedded in MainActivity's pager under the id "Setting".
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		listView = (ListView)findViewById(R.id.contactList);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);
		((SideBar)findViewById(R.id.sideBar)).setListView(listView);

		findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(final View v)
			{
				final ArrayList<SettingInfo> infos = new ArrayList<SettingInfo>();
				final SparseBooleanArray checked = listView.getCheckedItemPositions();

				for (int i = 0; i < contactIds.size(); i++)
				{
					if (checked.get(i))
					{
						SettingInfo info = savedInfos.get(contactIds.get(i));
						if (info == null)
						{
							info = new SettingInfo();
							info.contactId = contactIds.get(i);
						}
						infos.add(info);
					}
				}

				if (infos.isEmpty())
				{
					Toast.makeText(Setting.this, "请先选择联系人", Toast.LENGTH_SHORT).show();
					return;
				}

				final Intent intent = new Intent(Setting.this, Edit.class);
				intent.putExtra("settingInfos", infos);
				startActivity(intent);
			}
		});
	}

	/**
	 * The page is seen again, e.g. after Edit closes: MainActivity resumes it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		refresh();
	}

	/**
	 * Reloads the contacts and their saved rows; the choice is cleared.
	 */
	public final void refresh()
	{
		contactIds.clear();
		adapter.clear();
		savedInfos = CallerDatabase.getInstance(this).loadSettings();

		final Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
			new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null,
			ContactsContract.Contacts.DISPLAY_NAME);

		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				contactIds.add(cursor.getInt(0));
				adapter.add(cursor.getString(1));
			}
			cursor.close();
		}

		listView.clearChoices();
		adapter.notifyDataSetChanged();
	}

	/**
	 * The contact rows, with the saved thumbnail beside the name; a letter's section is its char
	 * code, as SideBar passes it.
	 */
	class ContactAdapter extends ArrayAdapter<String> implements SectionIndexer
	{

		ContactAdapter(final Context context)
		{
			super(context, android.R.layout.simple_list_item_multiple_choice);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			final TextView row = (TextView)super.getView(position, convertView, parent);
			final SettingInfo info = savedInfos.get(contactIds.get(position));
			Drawable thumb = null;

			if ((info != null) && (info.thumbName != null) && !"".equals(info.thumbName))
			{
				final File file = new File(AppPaths.thumbDir + FileNames.getFileName(info.thumbName));
				if (file.exists())
				{
					thumb = FileNames.loadDrawable(file, getContext());
				}
			}
			row.setCompoundDrawablesWithIntrinsicBounds(thumb, null, null, null);
			return row;
		}

		/** The first row whose name starts with that letter, or -1. */
		public int getPositionForSection(final int section)
		{
			for (int i = 0; i < getCount(); i++)
			{
				if (getSectionForPosition(i) == section)
				{
					return i;
				}
			}
			return -1;
		}

		public int getSectionForPosition(final int position)
		{
			final String name = getItem(position);
			return ((name == null) || (name.length() == 0)) ? 0 : Character.toUpperCase(name.charAt(0));
		}

		public Object[] getSections()
		{
			return null;
		}
	}
}
