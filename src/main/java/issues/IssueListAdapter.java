/*
 * Adapts a list of IssueItem to list rows, reusing recycled rows and filling each one from the
 * item at its position.
 */
package issues;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.belviren.DrWiFi.R;

/**
 * Shows each IssueItem as a row_issue row: icon, title and arrow. The resource id passed to the
 * constructor is not used; every row comes from row_issue.
 */
public class IssueListAdapter extends ArrayAdapter<IssueItem> {

    private LayoutInflater inflater;

    public IssueListAdapter(Context context, int resource, List<IssueItem> objects) {
        super(context, resource, objects);
        // Looked up once from the constructor's context and kept for every getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place.
        View row = convertView;
        if (row == null) {
            // attachToRoot is false because the list attaches the returned row itself; parent is
            // still passed so that its layout parameters apply.
            row = inflater.inflate(R.layout.row_issue, parent, false);
        }

        // All three views are set on every call, so a recycled row shows nothing of its previous
        // item.
        IssueItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.issue_icon)).setImageBitmap(item.getIcon());
        ((TextView) row.findViewById(R.id.issue_title)).setText(item.getTitle());
        ((ImageView) row.findViewById(R.id.issue_arrow)).setImageBitmap(item.getArrow());

        return row;
    }
}
