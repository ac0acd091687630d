package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.PLUDao;
import com.lorbedex.oos.pos.persist.util.SearchTermHelper;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * The Class PLUDao implementation.
 */
public class PLUDaoImpl extends DaoBase<PLU, Long> implements PLUDao {

    /**
     * Instantiates a new pLU dao impl.
     * 
     * @param dao
     *            the dao
     */
    public PLUDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public List<PLU> searchPlus(String searchString) {
        try {
            // Scan codes are matched whole within the semicolon-separated list: for 111;222;333
            // the term 222 matches but 22 does not, while number matches any substring.
            String searchCode = SearchTermHelper.prepareSearchTerm(searchString);
            // nothing to query with cancel and return empty list
            if (searchCode == null) {
                return Collections.emptyList();
            }

            // add code to query
            Where<PLU, Long> where = SearchTermHelper.like(createQueryBuilder().where(), "number",
                    '%' + searchCode + '%');
            // add scancode to query
            where.or().eq("scanCodes", new SelectArg(searchCode));
            // additionally check for field at the start, in the middle and at the end
            Where<PLU, Long> scanCodeWhere = SearchTermHelper.like(
                    SearchTermHelper.like(
                            SearchTermHelper.like(where.or(), "scanCodes", searchCode + ";%").or(),
                            "scanCodes", "%;" + searchCode + ";%").or(),
                    "scanCodes", "%;" + searchCode);
            // All conditions are joined with or, so any match counts; names are searched only for
            // terms of three or more characters, so ab checks number and scan codes only.
            if (searchCode.length() >= 3) {
                // add name to query with at least 3 characters search term
                return SearchTermHelper.like(scanCodeWhere.or(),
                        "name", '%' + searchCode + '%').query();
            }

            return scanCodeWhere.query();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public void savePLU(PLU plu) {
        super.create(plu);
    }

}
