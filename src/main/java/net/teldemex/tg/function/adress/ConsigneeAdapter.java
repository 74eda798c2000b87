/*
 * Adapts a Consignees holder to a list view, one row per entry of its listConsignee list, with
 * name and phone on one line and region, address and zip on the next. setConsignees swaps the
 * holder, and the caller must notify the view afterwards; a null holder gives an empty list. The
 * type fixed at construction decides whether the selected address can carry its check mark.
 */
package net.teldemex.tg.function.adress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.www91woju.www.R;

import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Consignees;

/**
 * 地址列表适配器: one row per address; in mode 0 the selected one carries a check mark.
 */
public class ConsigneeAdapter extends BaseAdapter
{
    private Context context;

    private Consignees consignees;

    /**
     * Only 0 lets the check mark show; any other value hides it on every row.
     */
    private int type;

    public ConsigneeAdapter(Context context, Consignees consignees, int type)
    {
        this.context = context;
        this.consignees = consignees;
        this.type = type;
    }

    /**
     * Does not notify the view; call notifyDataSetChanged afterwards.
     */
    public void setConsignees(Consignees consignees)
    {
        this.consignees = consignees;
    }

    public Consignee getConsignee(int position)
    {
        return consignees.listConsignee.get(position);
    }

    @Override
    public int getCount()
    {
        // A null holder counts as empty; getConsignee itself needs a non-null holder, and the list
        // asks for rows only when the count is positive.
        return consignees == null ? 0 : consignees.listConsignee.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getConsignee(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused as they are, so every field below is set again on each call and
        // no text or mark from another address remains.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listitem_consignee, parent, false);
        }
        Consignee consignee = getConsignee(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(consignee.name
                + "  " + consignee.phone);
        ((TextView) convertView.findViewById(R.id.address)).setText(consignee.region
                + " " + consignee.address + " " + consignee.zip);
        ImageView checked = (ImageView) convertView.findViewById(R.id.checked);
        // INVISIBLE rather than GONE keeps the mark's space in the layout whether or not the row
        // is selected.
        checked.setVisibility(type == 0 && consignee.isSelect ? View.VISIBLE
                : View.INVISIBLE);
        return convertView;
    }
}
