/*
 * Shows notes as rows with a created date and a body that joins the plain-text note to a "[Last
 * modified on … by …]" trailer on its own line. Rows are recycled through a Holder kept in the
 * view tag, and getCount and getView read the list passed to the constructor.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.models.TNote;
import com.zalvodex.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NoteListAdapter extends ArrayAdapter<TNote>{

	ArrayList<TNote> notes;
	public NoteListAdapter(Context context, int resource, ArrayList<TNote> objects) {
		super(context, resource, objects);
		this.notes = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_notes_layout, null);

			holder = new Holder();
			TextView notes = (TextView)convertView.findViewById(R.id.text); 
			TextView dateCreated = (TextView)convertView.findViewById(R.id.date);
			holder.note        = notes;
			holder.dateCreated = dateCreated;
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		
		TNote note = notes.get(position);
		// A new day-month-year formatter is built for each row bound.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		// A missing creation date shows "Unknown"; the modified date below follows the same rule.
		String dateCreated = Util.isNullOrEmpty(note.getDateAdded()) ? "Unknown" : sdf.format(note.getDateAdded()) ;
		holder.dateCreated.setText(String.format("%s", dateCreated));
		
		String dateModified = Util.isNullOrEmpty(note.getDateModified()) ? "Unknown" : sdf.format(note.getDateModified());
		// The platform line separator puts the trailer on a separate line under the note text,
		// with the modified date in the same dd-MM-yyyy form.
		holder.note.setText(String.format("%s%s[Last modified on %s by %s]", 
				note.getNotes_PlainText(), System.getProperty("line.separator"), dateModified, note.getNoteModifiedBy()));
		convertView.setBackgroundResource(R.drawable.selector_jobsheet_spinner);

		return convertView;
	}

	@Override
	public int getCount() {
		// The count comes from the notes list held by this adapter.
		return notes.size();
	}
	class Holder {
		TextView note;
		TextView dateCreated;
	}
}
