/*
 * Shows one tab of the user's order list, with paging, pull-to-refresh and an edit mode for
 * deleting unpaid orders. onActivityCreated starts a full load. LoadOrdersTask then replaces or
 * appends to orderList, depending on the shared refreshing flag, and onLoadFinished resets the
 * list's loading state. Scrolling to the bottom calls loadNextPage, which asks for page pagenow +
 * 1 but sends nothing while a load is running or once the last page is reached. In edit mode, taps
 * toggle order ids in selectedOrderIds; DeleteOrdersTask sends them joined by "|", removes them
 * locally and has the host tab activity refresh this tab.
 */
package net.teldemex.tg.function.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.www91woju.www.R;

import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.common.util.CommonUtils;
import net.teldemex.tg.service.adapter.OrderListAdapter;
import net.teldemex.tg.service.datasource.OnlyResultDataSource;
import net.teldemex.tg.service.datasource.OrdersDataSource;
import net.teldemex.tg.service.model.Order;
import net.teldemex.tg.service.model.OrderList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderListFragment extends Fragment implements OrderListAdapter.OnRetryListener{

    private PullToRefreshListView listView;
    private OrderListAdapter adapter;

    private OrderList orderList;
    /**
     * Set by loadOrders and read when a response arrives: true means the response replaces the
     * list, false means it is appended as the next page; onLoadFinished resets it to false.
     */
    private boolean refreshing = false;

    /**
     * Latest load task; loadNextPage checks its status so that only one page request runs at a
     * time.
     */
    private LoadOrdersTask loadTask;
    private LinearLayout dataLoadView;

    private ProgressDialog progressDialog;

    /**
     * Taken from the "arg" fragment argument and sent with every load as the "paid" parameter;
     * when it is null, no filter is sent.
     */
    private String paidFilter;
    private SharedPreferences prefs;
    private LinearLayout emptyView;

    private boolean editMode = false;
    /**
     * Order ids ticked in edit mode; the same list object is handed to the adapter so it can mark
     * the selected rows.
     */
    private List<String> selectedOrderIds = new ArrayList<String>();
    private Button deleteButton;
    /**
     * Taken from the "num" fragment argument; passed to the host activity's refreshTab after a
     * delete or a pull-to-refresh.
     */
    private int tabIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_list, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        listView = (PullToRefreshListView) v.findViewById(R.id.order_list);
        listView.setOnScrollListener(new ScrollListener());
        listView.setOnRefreshListener(new RefreshListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions are one higher than indexes into listOrder, so position - 1
                // selects the order (position 1 is order 0), and position <= size keeps that index
                // in range.
                if (editMode) {
                    // only unpaid orders can be selected for deletion
                    if (position <= orderList.listOrder.size()
                            && (orderList.listOrder.get(position - 1).process.equals("WAIT_BUYER_PAY") || orderList.listOrder
                            .get(position - 1).process.equals("__CREATE__"))) {
                        if (position <= orderList.listOrder.size()) {
                            // Tapping a selectable order a second time deselects it, and the
                            // button label then shows the new count; for example, two ticks and
                            // one untick leave a count of 1.
                            if (selectedOrderIds.contains(orderList.listOrder.get(position - 1).orderid)) {
                                selectedOrderIds.remove(orderList.listOrder.get(position - 1).orderid);
                            } else {
                                selectedOrderIds.add(orderList.listOrder.get(position - 1).orderid);
                            }
                        }
                        deleteButton.setText("删除(" + selectedOrderIds.size() + ")");
                        adapter.setSelectedOrderIds(selectedOrderIds);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (position <= orderList.listOrder.size()) {
                    	Intent i;
                    	// product id "99999" marks a pay-the-seller order
                    	if("99999".equals(orderList.listOrder.get(position - 1).productid)){
                    		i = new Intent(getActivity(), PaySellerOrderInfo.class);
                            // This target receives the whole Order object, while the detail screen
                            // below receives only the order id and loads the rest itself.
                            i.putExtra("net.teldemex.tg.intent.extra.ORDER", orderList.listOrder.get(position - 1));
                    	}else{
                    		i = new Intent(getActivity(), OrderDetailActivity.class);
                            i.putExtra("net.teldemex.tg.intent.extra.ORDER", orderList.listOrder.get(position - 1).orderid);
                    	}
                        // Started from the host activity, so any result is delivered to the
                        // activity rather than to this fragment.
                        getActivity().startActivityForResult(i, 0);
                    }
                }
            }
        });

        // Not cancelable, so the user cannot dismiss it while a delete request runs;
        // DeleteOrdersTask shows it and cancels it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        Bundle args = getArguments();
        paidFilter = args.getString("arg");
        tabIndex = args.getInt("num");

        orderList = new OrderList();
        adapter = new OrderListAdapter(getActivity(), orderList,paidFilter);
        adapter.setOnRetryListener(this);
        listView.setAdapter(adapter);

        deleteButton = (Button) v.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedOrderIds.size() > 0) {
                    // The positive button closes the dialog without doing anything; the negative
                    // button, labelled delete, starts the request.
                    new AlertDialog.Builder(getActivity()).setMessage("确定删除" + selectedOrderIds.size() + "个订单?")
                            .setCancelable(false).setPositiveButton("取消", new DialogInterface.OnClickListener() {
        
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DeleteOrdersTask deleteOrdersTask = new DeleteOrdersTask();
                                    List<NameValuePair> request = new ArrayList<NameValuePair>();
                                    StringBuilder oidStringBuilder = new StringBuilder();
                                    if (selectedOrderIds.size() > 0) {
                                        for (String oid : selectedOrderIds) {
                                            oidStringBuilder.append(oid + "|");
                                        }
                                    }
                                    // Joins the ids with "|" and drops the trailing separator, so
                                    // ids A and B give "A|B".
                                    request.add(new BasicNameValuePair("orderid", oidStringBuilder.substring(0, oidStringBuilder.length() - 1)));
                                    deleteOrdersTask.execute(request);
                                }
                            }).show();
        
                }
            }
        });
        dataLoadView = (LinearLayout) v.findViewById(R.id.data_load);

        // The loading view stays visible until onLoadFinished hides it after the first response.
        dataLoadView.setVisibility(View.VISIBLE);
        emptyView = (LinearLayout) v.findViewById(R.id.empty);
        TextView emptyText = (TextView) v.findViewById(R.id.notice);
        emptyText.setText("您还没有该订单");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the views from onCreateView exist and starts the first full load.
        reloadOrders();
    }

    /**
     * Requests the page after the current one; for example, pagenow 2 of pageall 5 sends page "3".
     * It returns without a request while another load is still running or when pagenow has reached
     * pageall.
     */
    public void loadNextPage() {
        // one page at a time, and none past the last
        if ((loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
                || orderList.pagenow >= orderList.pageall) {
            return;
        }
        List<NameValuePair> request = new ArrayList<NameValuePair>();
        request.add(new BasicNameValuePair("page", orderList.pagenow + 1 + ""));
        loadOrders(false, request);
    }

    private void reloadOrders() {
        // Empties the adapter and shows the loading view before a full load, so stale rows don't
        // stay on screen.
        adapter.setOrderList(new OrderList());
        adapter.notifyDataSetChanged();
        dataLoadView.setVisibility(View.VISIBLE);
        loadOrders(true, null);
    }

    public void loadOrders(final boolean refresh, final List<NameValuePair> params) {
        // Recorded before the task starts, so its onPostExecute knows whether to replace or
        // append.
        refreshing = refresh;
        loadTask = new LoadOrdersTask();
        List<NameValuePair> request = new ArrayList<NameValuePair>();
        if (params != null) {
            request.addAll(params);
        }
        // Caller params come first and then the filter, so a next-page request carries both page
        // and paid.
        if (paidFilter != null) {
            request.add(new BasicNameValuePair("paid", paidFilter));
        }
        loadTask.execute(request);
    }
    public void refreshOrders(){
        loadOrders(true,null);
    }
    

    /**
     * Runs after every load, successful or not, and on cancel. It stops the pull indicator only if
     * a refresh was in progress, applies the no-picture setting from preferences, re-enables the
     * pull-to-refresh that onRefresh disabled, and hides the loading view.
     */
    protected void onLoadFinished() {
        if (refreshing) {
            listView.onRefreshComplete();
        }
        adapter.setNoPicMode(prefs.getBoolean("net.teldemex.tg.intent.setting.SETTING_3G_NO_PIC", false));
        adapter.notifyDataSetChanged();
        refreshing = false;
        listView.setPullToRefreshEnabled(true);
        dataLoadView.setVisibility(View.GONE);
        listView.invalidate();
    }

    /**
     * Each switch of mode clears the selection and resets the delete label, so nothing selected in
     * an earlier edit session carries over.
     */
    public void setEditMode(boolean e) {
        this.editMode = e;
        setDeleteButtonVisibility(editMode ? View.VISIBLE : View.GONE);
        selectedOrderIds.clear();
        deleteButton.setText("删除");
        adapter.setSelectedOrderIds(selectedOrderIds);
        adapter.setEditMode(editMode);
        adapter.notifyDataSetChanged();
    }

    public void setDeleteButtonVisibility(int visibility){
        deleteButton.setVisibility(visibility);
    }
    
    class LoadOrdersTask extends AsyncTask<List<NameValuePair>, Object, String> {

        private OrdersDataSource dataSource;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            // doInBackground runs off the main thread and returns only the code string;
            // onPostExecute reads the full result from dataSource.
            List<NameValuePair> request = params.length > 0 ? params[0] : null;
            dataSource = DataRepository.getInstance(getActivity()).getOrders(request);
            return dataSource.code;
        }

        @Override
        protected void onPostExecute(String code) {
            if (code.equals("ok")) {
                // append the next page unless this is a full refresh
                if (orderList != null && orderList.listOrder.size() >= 1 && !refreshing) {
                    // The paging fields are copied from the response, so the next loadNextPage
                    // asks for the following page and stops at pageall.
                    orderList.pagenow = dataSource.orderList.pagenow;
                    orderList.pageall = dataSource.orderList.pageall;
                    orderList.paged = dataSource.orderList.paged;
                    orderList.perpage = dataSource.orderList.perpage;
                    orderList.total = dataSource.orderList.total;
                    orderList.listOrder.addAll(dataSource.orderList.listOrder);
                } else {
                    orderList = null;
                    orderList = dataSource.orderList;
                }
                // A successful response that leaves the list empty is treated like the server's
                // no-data code, so the empty view is shown.
                if (orderList.listOrder.size() < 1) {
                    code = "server.nodata";
                }
            }
            if (code.equals("ok")) {
                adapter.setOrderList(orderList);
                adapter.notifyDataSetChanged();
            } else {
                if (code.equals("server.nodata")) {
                    // On a refresh, an empty or failed result swaps in an empty list; while
                    // paging, the rows already loaded are kept.
                    if (refreshing) {
                        orderList = new OrderList();
                        adapter.setOrderList(orderList);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                } else if (code.equals("server.netover")) {
                    if (refreshing) {
                        orderList = new OrderList();
                        adapter.setOrderList(orderList);
                    }
                    CommonUtils.showToast(getActivity(), R.string.error_netover, Toast.LENGTH_SHORT);
                } else {
                    // Any other code shows the message looked up from the response's errcode.
                    ErrorMessages errorMessages = new ErrorMessages();
                    CommonUtils.showToast(getActivity(), errorMessages.lookup(dataSource.errcode), Toast.LENGTH_SHORT);
                }
            }
            OrderListFragment.this.onLoadFinished();
        }

        @Override
        protected void onPreExecute() {
            // Hides the empty notice at the start of each load; onPostExecute shows it again if
            // the result is empty.
            emptyView.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            OrderListFragment.this.onLoadFinished();
        }
    }

    class DeleteOrdersTask extends AsyncTask<List<NameValuePair>, Object, String> {

        private OnlyResultDataSource dataSource;

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            List<NameValuePair> request = params.length > 0 ? params[0] : null;
            dataSource = net.teldemex.tg.common.api.DataRepository.getInstance(getActivity()).deleteOrders(request);
            return dataSource.code;

        }

        @Override
        protected void onPostExecute(String code) {
            // Dismisses the progress dialog shown by onPreExecute before reporting the outcome.
            progressDialog.cancel();
            if (code.equals("ok")) {
                CommonUtils.showToast(getActivity(), "删除成功");
                // Each deleted id is removed from the local list through an Order built from that
                // id, so the rows vanish before the tab refresh completes; the host activity's
                // refreshTab follows.
                for (String id:selectedOrderIds) {
                    orderList.listOrder.remove(new Order(id));
                }
                selectedOrderIds.clear();
                deleteButton.setText("删除");
                adapter.notifyDataSetChanged();
                 ((OrderListTabActivity)getActivity()).refreshTab(tabIndex);
            } else {
                // On failure the selection is kept, so the same delete can be tried again.
                ErrorMessages errorMessages = new ErrorMessages();
                CommonUtils.showToast(getActivity(), errorMessages.lookup(dataSource.errcode), Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("正在删除订单...");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            progressDialog.cancel();
        }
    }

    private final class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            ((OrderListTabActivity)getActivity()).refreshTab(tabIndex);
            // The host activity refreshes this tab first. Pull-to-refresh is then disabled until
            // onLoadFinished re-enables it, so a second pull cannot start another load in the
            // meantime.
            refreshOrders();
            listView.setPullToRefreshEnabled(false);
        }
    }
    
    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Loads more only when there are more items than one page and the last item is fully in
         * view. For example, perpage 10, total 12, first 5 and 7 visible gives 12 - 12 = 0, which
         * triggers loadNextPage. The perpage != 0 check skips this until paging data has arrived.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // load the next page once the last item becomes visible
            if (orderList != null && orderList.perpage != 0 && totalItemCount > orderList.perpage
                    && (totalItemCount - (firstVisibleItem + visibleItemCount) == 0)) {
                loadNextPage();
            }
        }

    }

    @Override
    public void onRetry() {
        // Called by the adapter's retry action; reloads as a full refresh with no page parameter.
        loadOrders(true,null);
    }
}
