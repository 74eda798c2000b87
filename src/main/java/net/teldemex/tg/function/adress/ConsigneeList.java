/*
 * Shows the user's saved addresses from the server and either lets the user pick one to return to
 * the caller (mode 0) or manage them (mode 1). LoadConsigneesTask fills the shared consignees list
 * and marks one entry selected. Item clicks, long-press operations and results from
 * AddConsigneeActivity all update that list, its isSelect flags and selectedConsignee together,
 * then refresh the adapter. Adding, editing and copying open the editor through
 * CommonUtils.startAddressActivity with mode 2 or 3, and onActivityResult merges the returned
 * address according to that result code.
 */
package net.teldemex.tg.function.adress;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.function.order.SubmitOrderActivity;
import net.teldemex.tg.service.datasource.ConsigneesDataSource;
import net.teldemex.tg.service.datasource.OperaAddressDataSource;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Consignees;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 地址列表
 */
public class ConsigneeList extends BaseActivity
{
    private LinearLayout loadingLayout;
    
    private ListView listView;
    
    private Button addButton;
    
    private Button useButton;
    
    private ConsigneeAdapter consigneeAdapter;
    
    private Consignees consignees;
    
    /**
     * The entry returned by the use button; it is kept in step with the one entry whose isSelect
     * flag is true, and it becomes null after that entry is deleted.
     */
    private Consignee selectedConsignee;
    
    /**
     * Address passed in by the caller; it is preselected when the loaded list contains it, and its
     * entry is offered no delete option.
     */
    private Consignee initialConsignee;
    
    private AlertDialog deleteDialog;
    
    private AlertDialog operationDialog;
    
    /**
     * Rebuilt on every long press and read by OperationClickListener by index, so the dialog's
     * labels and the dispatch use the same array.
     */
    private String[] operations;
    
    private int type = 0; // 0: pick an address, 1: tapping an item opens the editor
                          
    private TextView emptyView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentLayout(R.layout.layout_address_operation);
        super.setTitleText(R.string.select_address);
        // Defaults to mode 0, picking, when the caller passes no mode.
        type = getIntent().getIntExtra("net.teldemex.tg.intent.extra.TYPE", 0);
        initialConsignee = (Consignee) getIntent().getSerializableExtra(
                "net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
        initViews();
        initData();
    }
    
    private void initViews()
    {
        loadingLayout = (LinearLayout) findViewById(R.id.data_load);
        loadingLayout.setVisibility(View.VISIBLE);
        TextView message = (TextView) findViewById(R.id.message);
        message.setText("努力加载中...");
        emptyView = (TextView) findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnItemLongClickListener(new ItemLongClickListener());
        
        useButton = (Button) findViewById(R.id.use_address);
        useButton.setOnClickListener(new UseAddressClickListener());
        addButton = (Button) findViewById(R.id.add_address);
        addButton.setOnClickListener(new AddAddressClickListener());
    }
    
    private void initData()
    {
        // Mode 0 shows both buttons and mode 1 only the add button; other values change neither
        // button.
        switch (type)
        {
            case 0:
                useButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                addButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // An empty Consignees is bound before the request starts, so the list has an adapter right
        // away and the loaded data replaces it later.
        consignees = new Consignees();
        consigneeAdapter = new ConsigneeAdapter(this,
                consignees, type);
        listView.setAdapter(consigneeAdapter);
        new LoadConsigneesTask(this).execute();
    }
    
    private void showDeleteConfirm(Consignee consignee)
    {
        // The positive button starts deleting this consignee; nothing is removed locally until the
        // server answers.
        deleteDialog = new AlertDialog.Builder(this).setMessage(
                R.string.confirm_delete_address)
                .setPositiveButton(R.string.delete,
                        new DeleteClickListener(consignee))
                .setNeutralButton(R.string.dialog_btn_cancel,
                        new CancelClickListener())
                .show();
    }
    
    private void showOperationDialog(Consignee consignee, String[] items)
    {
        operationDialog = new AlertDialog.Builder(this).setTitle(
                R.string.choose_operation)
                .setItems(items, new OperationClickListener(consignee))
                .create();
        operationDialog.setCanceledOnTouchOutside(true);
        operationDialog.show();
    }
    
    @Override
    protected void onTopNavClick(int id)
    {
        if (id == NAV_BACK)
        {
            finish();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        // Branches on resultCode, which AddConsigneeActivity sets to its mode, and requestCode is
        // not consulted; leaving the editor with back yields RESULT_CANCELED (0), which falls to
        // default and changes nothing.
        if (consignees != null)
        {
            switch (resultCode)
            {
            // 新增地址或者复制并新建
                case 2:
                    emptyView.setVisibility(View.GONE);
                    // The new address goes to the top and becomes the only selected entry, so the
                    // previous selection is cleared first.
                    clearSelection();
                    Consignee addedConsignee = (Consignee) data.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
                    addedConsignee.isSelect = true;
                    consignees.listConsignee.add(0, addedConsignee);
                    consigneeAdapter.setConsignees(consignees);
                    selectedConsignee = addedConsignee;
                    consigneeAdapter.notifyDataSetChanged();
                    break;
                
                // 编辑更新
                case 3:
                    Consignee consigneeEdit = (Consignee) data.getSerializableExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE");
                    // Located with indexOf, so this relies on Consignee equality to match the
                    // edited copy to the listed entry; the copy then takes that entry's position
                    // and its selected flag.
                    int editedIndex = consignees.listConsignee.indexOf(consigneeEdit);
                    consigneeEdit.isSelect = consignees.listConsignee.get(editedIndex).isSelect;
                    consignees.listConsignee.remove(editedIndex);
                    consignees.listConsignee.add(editedIndex, consigneeEdit);
                    // If the edited entry was the selected one, selectedConsignee moves to the new
                    // object so that the use button returns the edited fields.
                    if (consigneeEdit.isSelect)
                    {
                        selectedConsignee = consigneeEdit;
                    }
                    consigneeAdapter.setConsignees(consignees);
                    consigneeAdapter.notifyDataSetChanged();
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * The code keeps at most one entry flagged, so the scan stops at the first selected one.
     */
    private void clearSelection()
    {
        for (int i = 0; i < consigneeAdapter.getCount(); ++i)
        {
            if (consigneeAdapter.getConsignee(i).isSelect)
            {
                consigneeAdapter.getConsignee(i).isSelect = false;
                break;
            }
        }
    }
    
    /**
     * Fetches the address list: doInBackground runs requestList off the UI thread, and
     * onPostExecute passes the returned code to handleListResult.
     */
    class LoadConsigneesTask extends AsyncTask<List<NameValuePair>, Integer, String>
    {
        private Context context;
        
        private ConsigneesDataSource dataSource;
        
        public LoadConsigneesTask(Context _context)
        {
            context = _context;
        }
        
        @SafeVarargs
        @Override
        protected final String doInBackground(List<NameValuePair>... params)
        {
            return requestList(params);
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            handleListResult(result);
        }
        
        protected String requestList(List<NameValuePair>... args)
        {
            // initData executes this task with no arguments, so the repository receives null
            // parameters.
            List<NameValuePair> params = args.length > 0 ? args[0] : null;
            DataRepository repository = DataRepository.getInstance(context);
            dataSource = repository.getConsignees(params);
            return dataSource.code;
        }
        
        protected void handleListResult(String code)
        {
            if (code.equals("ok"))
            {
                // An empty result only shows the empty view; consignees keeps the empty
                // placeholder, so a later add still has a list to insert into.
                if (dataSource.consignees.listConsignee.size() < 1)
                {
                    emptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    consignees = dataSource.consignees; // 获取数据列表
                    // Preselection picks the caller's address when the list contains it, otherwise
                    // the first entry; for example, a list of three without the caller's address
                    // selects index 0.
                    if (initialConsignee != null
                            && consignees.listConsignee.contains(initialConsignee))
                    { // 使用进入订单的选中地址
                        consignees.listConsignee.get(consignees.listConsignee.indexOf(initialConsignee)).isSelect = true;
                        selectedConsignee = consignees.listConsignee.get(consignees.listConsignee.indexOf(initialConsignee));
                    }
                    else
                    {
                        consignees.listConsignee.get(0).isSelect = true;
                        selectedConsignee = consignees.listConsignee.get(0);
                    }
                    consigneeAdapter.setConsignees(consignees);
                    consigneeAdapter.notifyDataSetChanged();
                }
            }
            else if (code.equals("server.netover"))
            {
                CommonUtils.showToast(context, R.string.error_netover,
                        Toast.LENGTH_SHORT);
            }
            else
            {
                ErrorMessages errorMessages = new ErrorMessages();
                CommonUtils.showToast(context,
                        errorMessages.lookup(dataSource.errcode),
                        Toast.LENGTH_SHORT);
            }
            // Hidden in every branch, so a failed load leaves the list area empty instead of
            // showing the loading message.
            loadingLayout.setVisibility(View.GONE);
        }
    }
    
    class ItemClickListener implements AdapterView.OnItemClickListener
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            // In mode 0 a tap moves the single selection; in mode 1 it opens the editor in mode 3,
            // and the edited address comes back through case 3 of onActivityResult.
            switch (type)
            {
                case 0:
                    clearSelection();
                    selectedConsignee = consigneeAdapter.getConsignee(position);
                    consigneeAdapter.getConsignee(position).isSelect = true;
                    consigneeAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    CommonUtils.startAddressActivity(ConsigneeList.this,
                            consignees.listConsignee.get(position),
                            3);
                    break;
                default:
                    break;
            }
            
        }
        
    }
    
    class ItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id)
        {
            switch (type)
            {
                case 0:
                    // The caller's current address can be edited, copied or used but not deleted;
                    // it is matched here by id rather than by equals.
                    if (initialConsignee != null
                            && consignees.listConsignee.get(position).id.equals(initialConsignee.id))
                    {
                        operations = new String[] {
                                "编辑", "复制并新建", "使用"
                        };
                    }
                    else
                    {
                        operations = new String[] {
                                "编辑", "删除", "复制并新建", "使用"
                        };
                    }
                    break;
                
                case 1:
                    // Mode 1 offers no use option; only mode 0 returns an address to the caller.
                    operations = new String[] {
                            "编辑", "删除", "复制并新建"
                    };
                    break;
                
                // Other modes leave operations as it was after the previous long press.
                default:
                    break;
            }
            
            showOperationDialog(consignees.listConsignee.get(position),
                    operations);
            // Returning true consumes the long press, so the item click listener does not also run
            // for it.
            return true;
        }
        
    }
    
    class AddAddressClickListener implements View.OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            CommonUtils.startAddressActivity(ConsigneeList.this, null,
                    2);
        }
    }
    
    class UseAddressClickListener implements View.OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            // Does nothing when no entry is selected, as after an empty load or after deleting the
            // selected entry.
            if (null != selectedConsignee)
            {
                Intent intent = new Intent(ConsigneeList.this,
                        SubmitOrderActivity.class);
                intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE", selectedConsignee);
                // The caller gets result code 2 with the chosen consignee as its extra.
                setResult(2, intent);
                ConsigneeList.this.finish();
            }
        }
        
    }
    
    class DeleteConsigneeTask extends AsyncTask<List<NameValuePair>, Integer, String>
    {
        private Context context;
        
        private OperaAddressDataSource dataSource;
        
        private Consignee consignee;
        
        public DeleteConsigneeTask(Context _context, Consignee _consignee)
        {
            context = _context;
            consignee = _consignee;
        }
        
        @SafeVarargs
        @Override
        protected final String doInBackground(List<NameValuePair>... params)
        {
            return requestDelete(params);
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            handleDeleteResult(result);
        }
        
        protected String requestDelete(List<NameValuePair>... args)
        {
            List<NameValuePair> params = args.length > 0 ? args[0] : null;
            DataRepository repository = DataRepository.getInstance(context);
            dataSource = repository.deleteAddress(params);
            return dataSource.code;
        }
        
        protected void handleDeleteResult(String code)
        {
            if (code.equals("ok"))
            {
                // The local list changes only after the server reports ok, and the removal relies
                // on Consignee equality.
                consignees.listConsignee.remove(consignee);
                // When the deleted entry was the selected one, no other entry takes its place, so
                // the use button does nothing until the user taps another.
                if (consignee.equals(selectedConsignee))
                {
                    selectedConsignee = null;
                }
                consigneeAdapter.setConsignees(consignees);
                consigneeAdapter.notifyDataSetChanged();
            }
            else if (code.equals("server.netover"))
            {
                CommonUtils.showToast(context, R.string.error_netover,
                        Toast.LENGTH_SHORT);
            }
            else
            {
                ErrorMessages errorMessages = new ErrorMessages();
                CommonUtils.showToast(context,
                        errorMessages.lookup(dataSource.errcode),
                        Toast.LENGTH_SHORT);
            }
        }
        
    }
    
    class DeleteClickListener implements DialogInterface.OnClickListener
    {
        
        private Consignee consignee;
        
        public DeleteClickListener(Consignee _consignee)
        {
            consignee = _consignee;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            DeleteConsigneeTask task = new DeleteConsigneeTask(
                    ConsigneeList.this, consignee);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Only the consignee's id is sent with the delete request.
            params.add(new BasicNameValuePair("id", consignee.id));
            task.execute(params);
        }
    }
    
    class CancelClickListener implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Uses the dialog stored by showDeleteConfirm, which is the one this button belongs
            // to.
            deleteDialog.cancel();
        }
    }
    
    class OperationClickListener implements DialogInterface.OnClickListener
    {
        
        private Consignee consignee;
        
        public OperationClickListener(Consignee _consignee)
        {
            consignee = _consignee;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Dispatches on the label text rather than the index, because the same action sits at
            // different positions in the long-press arrays; the labels here must match those
            // arrays exactly.
            if (operations[which].equals("编辑"))
            {
                CommonUtils.startAddressActivity(ConsigneeList.this, consignee,
                        3);
            }
            else if (operations[which].equals("删除"))
            {
                showDeleteConfirm(consignee);
            }
            else if (operations[which].equals("复制并新建"))
            {
                // Copying opens the editor in mode 2 with this consignee prefilled;
                // AddConsigneeActivity sets consigneeId only in mode 3, so the copy is saved as a
                // new address and comes back through case 2.
                CommonUtils.startAddressActivity(ConsigneeList.this, consignee,
                        2);
            }
            else if (operations[which].equals("使用"))
            {
                // Returns the long-pressed entry directly, whichever entry is currently selected.
                Intent intent = new Intent(ConsigneeList.this,
                        SubmitOrderActivity.class);
                intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE", consignee);
                setResult(2, intent);
                ConsigneeList.this.finish();
            }
        }
        
    }
}
