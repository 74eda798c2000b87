/*
 * Reads a single draw result from the response's "data" map into prizeResult, which stays null
 * when data is absent or empty. Each of the six fields goes through SessionInfo.valueOrDefault
 * with "" as the fallback instead of a plain cast.
 */
package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.model.PrizeResult;

public class PrizeResultDataSource extends BaseDataSource
{
    private static final long serialVersionUID = 1L;
    public PrizeResult prizeResult;

    @Override
    protected void parseMap(HashMap<String, Object> map)
    {

        if (map.containsKey("data") && map.get("data") instanceof HashMap)
        {
            HashMap data = (HashMap) map.get("data");

            // Returning here skips map2PrizeResult, so an empty response leaves prizeResult as it
            // was.
            if (data == null || data.size() < 1)
            {
                return;
            }

            prizeResult = map2PrizeResult(data);
        }
    }

    private PrizeResult map2PrizeResult(HashMap<String, Object> map)
    {

        PrizeResult prize = new PrizeResult();

        prize.pid = SessionInfo.valueOrDefault(map.get("pid"), "");
        prize.uid = SessionInfo.valueOrDefault(map.get("uid"), "");
        prize.phone = SessionInfo.valueOrDefault(map.get("phone"), "");
        prize.number = SessionInfo.valueOrDefault(map.get("number"), "");
        prize.username = SessionInfo.valueOrDefault(map.get("username"), "");
        prize.result = SessionInfo.valueOrDefault(map.get("result"), "");
        return prize;
    }

}
