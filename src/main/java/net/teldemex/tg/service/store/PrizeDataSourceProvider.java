/*
 * Forwards prize and SMS code requests to the shared DataRepository, looked up with the stored
 * context on each call, and returns the resulting data source objects unchanged.
 */
package net.teldemex.tg.service.store;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.service.datasource.CheckSmsCodeDataSource;
import net.teldemex.tg.service.datasource.GetVerifyPhoneCodeDataSource;
import net.teldemex.tg.service.datasource.ParticipatePrizeDataSource;
import net.teldemex.tg.service.datasource.PrizeListDataSource;
import net.teldemex.tg.service.datasource.PrizeResultDataSource;

import org.apache.http.NameValuePair;

public class PrizeDataSourceProvider {
    public Context context;
    public PrizeDataSourceProvider(Context context){
        this.context = context;
    }
    /**
     * The phone is forwarded as given; neither this method nor getCheckSmsCodeDataSource checks it
     * first.
     */
    public GetVerifyPhoneCodeDataSource getVerifyPhoneCodeDataSource(String phone){
        DataRepository dataRepository=DataRepository.getInstance(context);
        return dataRepository.fetchVerifyPhoneCode(phone);
    }
    public CheckSmsCodeDataSource getCheckSmsCodeDataSource(String phone,String smsCode){
        DataRepository dataRepository=DataRepository.getInstance(context);
        return dataRepository.checkSmsCode(phone,smsCode);
    }
    /**
     * Takes only a prize id, while the list and result methods take caller-built parameter lists.
     */
    public ParticipatePrizeDataSource getParticipatePrizeDataSource(String prizeId){
        DataRepository dataRepository=DataRepository.getInstance(context);
        return dataRepository.participatePrize(prizeId);
    }
    public PrizeListDataSource getPrizeListDataSource(List<NameValuePair> params){
        DataRepository dataRepository=DataRepository.getInstance(context);
        return dataRepository.fetchPrizeList(params);
    }
    /**
     * Goes through fetchPrizeResult and returns a PrizeResultDataSource, separate from the list
     * returned by getPrizeListDataSource.
     */
    public PrizeResultDataSource getPrizeResultDataSource(List<NameValuePair> params){
        DataRepository dataRepository=DataRepository.getInstance(context);
        return dataRepository.fetchPrizeResult(params);
    }
}
