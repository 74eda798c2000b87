/*
 * Reads the "data" map of a response into a single ParticipatePrize holding the result, flag and
 * prizenumber strings. The public field stays null when data is missing, is not a map, or is
 * empty.
 */
package net.teldemex.tg.service.datasource;

import java.util.HashMap;

import net.teldemex.tg.service.model.ParticipatePrize;

public class ParticipatePrizeDataSource extends BaseDataSource
{
    public ParticipatePrize participatePrize;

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

            // The data map is itself the prize record; there is no nested list to walk.
            participatePrize = map2ParticipatePrize(data);
        }
    }

    private ParticipatePrize map2ParticipatePrize(HashMap<String, Object> map)
    {

        ParticipatePrize participatePrize = new ParticipatePrize();
        participatePrize.result = (String) map.get("result");
        participatePrize.flag = (String) map.get("flag");
        participatePrize.prizenumber = (String) map.get("prizenumber");
        return participatePrize;
    }
}
