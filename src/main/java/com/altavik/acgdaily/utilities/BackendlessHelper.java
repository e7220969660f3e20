/*
 * Builds Backendless data queries from optional sort and filter strings. A null sort or null where
 * clause leaves that part of the query unset.
 */
package com.altavik.acgdaily.utilities;

import com.backendless.persistence.BackendlessDataQuery;
import com.backendless.persistence.QueryOptions;

public class BackendlessHelper {
    /**
     * Paged variant: QueryOptions gets a page size and an offset, so pageSize 50 and offset 100
     * skips the first 100 matching rows and returns up to the next 50.
     */
    public static BackendlessDataQuery setUpQueryWithOffset(int pageSize, int offset, String sort, String whereClause) {
        BackendlessDataQuery query = new BackendlessDataQuery();
        QueryOptions queryOptions = new QueryOptions(pageSize, offset);

        if (sort != null) {
            queryOptions.addSortByOption(sort);
        }
        query.setQueryOptions(queryOptions);
        if (whereClause != null) {
            query.setWhereClause(whereClause);
        }
        return query;
    }

    /**
     * Same as setUpQueryWithOffset, but it uses default QueryOptions, so the page size and offset
     * are left to the library's defaults.
     */
    public static BackendlessDataQuery setUpQuery(String sort, String whereClause) {
        BackendlessDataQuery query = new BackendlessDataQuery();
        QueryOptions queryOptions = new QueryOptions();

        if (sort != null) {
            queryOptions.addSortByOption(sort);
        }
        query.setQueryOptions(queryOptions);
        if (whereClause != null) {
            query.setWhereClause(whereClause);
        }
        return query;
    }

}
