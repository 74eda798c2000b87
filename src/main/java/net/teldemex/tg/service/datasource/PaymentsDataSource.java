/*
 * Collects the payment methods offered in a response into paymentList, keeping only those whose
 * code is in a fixed accepted set. parseMap walks "data"."list" and maps each entry through
 * map2Payment, which returns null for an unaccepted code, and appends only the non-null results.
 * The paging figures come from "data"."count". Entries are appended, so repeated parses on one
 * instance accumulate.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.service.model.Payment;
import net.teldemex.tg.service.model.PaymentList;

public class PaymentsDataSource extends BaseDataSource implements Serializable
{
    private static final long serialVersionUID = -3830898259785591845L;
    /**
     * Created with the instance; parseMap adds payments to its list and fills its paging fields.
     */
    public PaymentList paymentList = new PaymentList();

    @Override
    protected void parseMap(HashMap<String, Object> map)
    {
        if (map.containsKey("data") && map.get("data") instanceof HashMap)
        {
            HashMap data = (HashMap) map.get("data");

            if (data == null || data.size() < 1)
            {
                return;
            }

            if (data.containsKey("list") && data.get("list") instanceof ArrayList)
            {
                ArrayList payments = (ArrayList) data.get("list");

                for (int i = 0; i < payments.size(); i++)
                {
                    Payment payment = map2Payment((HashMap) payments.get(i));

                    if (payment != null)
                    {
                        paymentList.listPayment.add(payment);
                    }
                }
            }
            if (data.containsKey("count") && data.get("count") instanceof HashMap)
            {

                HashMap count = (HashMap) data.get("count");

                // total accepts an Integer or a numeric string, so "15" parses to 15; the
                // remaining count values must already be Integer or Boolean or the cast throws.
                if (count.get("total") instanceof Integer)
                    paymentList.total = (Integer) count.get("total");
                else
                    paymentList.total = Integer.parseInt((String) count.get("total"));

                paymentList.perpage = (Integer) count.get("perpage");
                paymentList.pageall = (Integer) count.get("pageall");
                paymentList.pagenow = (Integer) count.get("pagenow");
                paymentList.paged = (Boolean) count.get("paged");
            }

        }
    }

    /**
     * 映射成 Payment
     */
    private Payment map2Payment(HashMap<String, Object> map)
    {
        // All four fields are copied as strings, and absent keys stay null. A code outside the
        // supported set gives null, which parseMap skips.
        Payment payment = new Payment();
        payment.id = (String) map.get("id");
        payment.name = (String) map.get("name");
        payment.detail = (String) map.get("detail");
        payment.code = (String) map.get("code");
        return isSupportPayment(payment.code) ? payment : null;
    }

    /**
     * 支持支付列表
     */
    private boolean isSupportPayment(String paymentCode)
    {
        // An exact, case-sensitive match against nine codes, so a variant spelling such as
        // "Alipaymobile" is rejected.
        return paymentCode.equals("self") ||
                paymentCode.equals("alipaymobile") ||
                paymentCode.equals("kuaibillmobile") ||
                paymentCode.equals("yeepay") ||
                paymentCode.equals("unionpaymobile") ||
                paymentCode.equals("lianlianpay") ||
                paymentCode.equals("icbc") ||
                paymentCode.equals("allinpay") ||
                paymentCode.equals("cod");
    }
}
