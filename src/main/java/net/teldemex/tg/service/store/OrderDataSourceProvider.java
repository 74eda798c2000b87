/*
 * Groups order and payment requests behind one object: each method looks up the shared
 * DataRepository with the stored context and returns the data source it produces, unchanged. The
 * provider keeps no state besides the context and does no parsing of its own, so the order in
 * which its methods are called is not constrained here.
 */
package net.teldemex.tg.service.store;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.service.datasource.ExpresesDataSource;
import net.teldemex.tg.service.datasource.GatewayDataSource;
import net.teldemex.tg.service.datasource.KuaiBillDataSource;
import net.teldemex.tg.service.datasource.OrderDataSource;
import net.teldemex.tg.service.datasource.OrdersDataSource;
import net.teldemex.tg.service.datasource.PutOrderDataSource;
import net.teldemex.tg.service.datasource.VerifyDataSource;
import net.teldemex.tg.service.datasource.WalletDataSource;
import net.teldemex.tg.service.datasource.YeePayDataSource;

import org.apache.http.NameValuePair;

public class OrderDataSourceProvider {
    /**
     * Passed to DataRepository.getInstance on every call.
     */
    private Context context;

    public OrderDataSourceProvider(Context context) {
        this.context=context;
    }

    public OrderDataSource getOrderDataSource(List<NameValuePair> params) {
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchOrder(params);
    }
    /**
     * Forwards the parameter list to fetchPutOrder, which returns a PutOrderDataSource rather than
     * an OrderDataSource.
     */
    public PutOrderDataSource getPutOrderDataSource(List<NameValuePair> params){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchPutOrder(params);
    }
    /**
     * The only method here that takes a single string instead of a parameter list.
     */
    public WalletDataSource getWalletDataSource(String wallet){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchWallet(wallet);
    }

    /**
     * This and the next two methods each forward a parameter list to a different DataRepository
     * fetch and return a different data source type.
     */
    public KuaiBillDataSource getKuaiBillDataSource(List<NameValuePair> params) {
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchKuaiBill(params);
    }
    public YeePayDataSource getYeePayDataSource(List<NameValuePair> params) {
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchYeePay(params);
    }
    public GatewayDataSource getGatewayDataSource(List<NameValuePair> params) {
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchGateway(params);
    }
    /**
     * Goes through verifyOrder rather than a fetch method.
     */
    public VerifyDataSource getVerifyDataSource(List<NameValuePair> params){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.verifyOrder(params);
    }
    /**
     * Returns the plural OrdersDataSource from fetchOrders, unlike the single-order methods.
     */
    public OrdersDataSource getOrdersDataSource(List<NameValuePair> params){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchOrders(params);
    }
    /**
     * The method name uses the type's spelling, while the repository call is fetchExpresses.
     */
    public ExpresesDataSource getExpresesDataSource(List<NameValuePair> params){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchExpresses(params);
    }

    /**
     * Returns the same OrderDataSource type as getOrderDataSource, but through fetchOrderByPost
     * rather than fetchOrder.
     */
    public OrderDataSource getOrderDetailDataSource(List<NameValuePair> params) {
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchOrderByPost(params);
    }
}
