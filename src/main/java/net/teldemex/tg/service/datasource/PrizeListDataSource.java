/*
 * Parses a paged list of prize entries into prizeList. parseMap walks "data"."list", converting
 * each map with map2Prize, then reads the paging figures from "data"."count". Entries accumulate
 * in the list owned by prizeList across parses of the same instance, and an absent or empty data
 * map leaves it unchanged.
 */
package net.teldemex.tg.service.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.service.model.Prize;
import net.teldemex.tg.service.model.PrizeList;

public class PrizeListDataSource extends BaseDataSource implements Serializable
{
    private static final long serialVersionUID = 1L;
    public PrizeList prizeList = new PrizeList();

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
                ArrayList prizes = (ArrayList) data.get("list");

                for (int i = 0; i < prizes.size(); i++)
                {
                    // map2Prize never returns null, so every element is added; a non-map element
                    // throws ClassCastException at the cast.
                    Prize prize = map2Prize((HashMap) prizes.get(i));

                    if (prize != null)
                    {
                        prizeList.listPrize.add(prize);
                    }
                }
            }
            if (data.containsKey("count") && data.get("count") instanceof HashMap)
            {

                HashMap count = (HashMap) data.get("count");

                // total may be an Integer or a numeric string such as "3"; perpage, pageall,
                // pagenow and paged are cast directly and throw if their types differ.
                if (count.get("total") instanceof Integer)
                    prizeList.total = (Integer) count.get("total");
                else
                    prizeList.total = Integer.parseInt((String) count.get("total"));

                prizeList.perpage = (Integer) count.get("perpage");
                prizeList.pageall = (Integer) count.get("pageall");
                prizeList.pagenow = (Integer) count.get("pagenow");
                prizeList.paged = (Boolean) count.get("paged");
            }

        }
    }

    private Prize map2Prize(HashMap<String, Object> map)
    {

        Prize prize = new Prize();

        // All nine fields are plain String casts: an absent key gives null and a non-string value
        // throws ClassCastException.
        prize.orderid = (String) map.get("orderid");
        prize.productid = (String) map.get("productid");
        prize.userid = (String) map.get("userid");
        prize.buytime = (String) map.get("buytime");
        prize.flag = (String) map.get("flag");
        prize.img = (String) map.get("img");
        prize.overtime = (String) map.get("overtime");
        prize.begintime = (String) map.get("begintime");
        prize.number = (String) map.get("number");
        return prize;
    }

}
