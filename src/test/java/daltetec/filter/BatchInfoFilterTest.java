/*
 * Six batch rows are built once and kept both in a static list and in an in-memory H2 table, so
 * the same filter can be run in memory and as SQL and the two results compared. setUp must run
 * before any test: ROWS, COLUMNS and db are static state that every helper reads. sql() takes the
 * filter's WHERE text with named parameters, rewrites each :conditionValueN into positional
 * placeholders, binds the values and appends the ORDER BY. memory() runs filterBatches over ROWS.
 * The tests cover single conditions, logical operators, parameter evaluation, sort order and
 * relative-date rules.
 */
package daltetec.filter;

import static org.junit.jupiter.api.Assertions.*;

import com.miriria.utils.batchfilter.IBatchFilter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import scanclient.comm.BatchInfo;

/**
 * The batch-list filter in memory (isBatchAllowed/filterBatches) and as SQL (getSqlClause with named
 * parameters + getOrderSqlClause) run against the same rows in an in-memory H2 table.
 */
class BatchInfoFilterTest {

    /**
     * One day in milliseconds (86,400,000), used to shift dates away from NOW.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * A single reference instant taken at class load, so every row date and every test boundary is
     * an offset from the same moment.
     */
    private static final Date NOW = new Date();
    /**
     * The JVM default zone id, passed to getSqlClause on every query.
     */
    private static final String ZONE = TimeZone.getDefault().getID();
    /**
     * Filled by row() in order, so the entry at index i has batchId i+1; the comparator in the
     * first test relies on that.
     */
    private static final List<BatchInfo> ROWS = new ArrayList<>();
    /**
     * Maps each filterable field to the SQL expression it is compared against; name and status go
     * through lower(), so SQL sees them in lowercase whatever their stored case.
     */
    private static final Map<BatchInfoFilterableField, String> COLUMNS = new HashMap<>();
    private static Connection db;

    /**
     * Creates a batch dated ageDays before NOW and also appends it to ROWS; a negative age gives a
     * future date, e.g. -1 is one day ahead.
     */
    static BatchInfo row(long id, String name, String status, int priority, long ageDays, String stepState) {
        BatchInfo b = new BatchInfo();
        b.batchId = id;
        b.batchName = name;
        b.status = status;
        b.priority = priority;
        b.created = new Date(NOW.getTime() - ageDays * DAY);
        b.stepState = stepState;
        ROWS.add(b);
        return b;
    }

    @BeforeAll
    static void setUp() throws Exception {
        // Case varies on purpose ("Open" and "OPEN", "Alpha" and "alpha"), row 4 has a null step
        // state, the priorities are all distinct, and the ages are 0, 1, 8, 40, 400 and -1 days.
        row(1, "Alpha-01", "Open", 5, 0, "WAITING");
        row(2, "alpha-02", "Closed", 2, 1, "RUNNING");
        row(3, "Beta-03", "OPEN", 9, 8, "ERROR");
        row(4, "Gamma-04", "Review", 3, 40, null);
        row(5, "Delta-05", "Open", 7, 400, "WAITING");
        row(6, "Epsilon-06", "Closed", 1, -1, "RUNNING");
        COLUMNS.put(BatchInfoFilterableField.BATCH_NAME, "lower(batch_name)");
        COLUMNS.put(BatchInfoFilterableField.BATCH_STATUS, "lower(status)");
        COLUMNS.put(BatchInfoFilterableField.PRIORITY, "priority");
        COLUMNS.put(BatchInfoFilterableField.CREATION_DATE, "created");
        COLUMNS.put(BatchInfoFilterableField.STEP_STATE, "step_state");
        // A named in-memory H2 database; it lives only while this connection is open, which is why
        // db stays open until tearDown.
        db = DriverManager.getConnection("jdbc:h2:mem:batchfilter");
        db.createStatement().execute("create table batches(id bigint, batch_name varchar(50), status varchar(20), priority int, created timestamp, step_state varchar(20))");
        // One prepared insert is reused for every row; the Date is converted to a Timestamp for
        // JDBC.
        try (PreparedStatement ps = db.prepareStatement("insert into batches values (?, ?, ?, ?, ?, ?)")) {
            for (BatchInfo b : ROWS) {
                ps.setLong(1, b.batchId);
                ps.setString(2, b.batchName);
                ps.setString(3, b.status);
                ps.setInt(4, b.priority);
                ps.setTimestamp(5, new Timestamp(b.created.getTime()));
                ps.setString(6, b.stepState);
                ps.executeUpdate();
            }
        }
    }

    @AfterAll
    static void tearDown() throws Exception {
        db.close();
    }

    /** Runs the filter's WHERE and ORDER BY clauses in H2, binding :conditionValueN as parameters. */
    static List<Long> sql(BatchInfoFilter filter, Condition.IParameterEvaluator evaluator) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Fills params with the values named in the returned WHERE text; the evaluator resolves
        // :Param names, and null is passed when the filter uses none.
        String where = filter.getSqlClause(COLUMNS, params, evaluator, ZONE);
        String order = BatchInfoSortableField.getOrderSqlClause(new ArrayList<>(filter.getSortFields()), COLUMNS);
        List<Object> values = new ArrayList<>();
        // JDBC has no named parameters, so each :conditionValueN is swapped for positional markers
        // and its values are queued in the order they are found.
        Matcher m = Pattern.compile(":(conditionValue\\d+)").matcher(where);
        StringBuffer q = new StringBuffer();
        while (m.find()) {
            Object v = params.get(m.group(1));
            // An array value, as InSet produces, becomes one marker per element, e.g. {"open",
            // "review"} gives "?, ?" and two bound values; any other value gives a single "?".
            List<Object> vs = v instanceof Object[] ? Arrays.asList((Object[]) v) : List.of(v);
            // The replacement holds only "?", commas and spaces, so appendReplacement needs no
            // escaping of $ or backslashes.
            m.appendReplacement(q, String.join(", ", java.util.Collections.nCopies(vs.size(), "?")));
            values.addAll(vs);
        }
        m.appendTail(q);
        try (PreparedStatement ps = db.prepareStatement("select id from batches where " + q + " " + order)) {
            for (int i = 0; i < values.size(); i++) {
                Object v = values.get(i);
                // Dates are bound as Timestamps; all other values are bound as they are.
                ps.setObject(i + 1, v instanceof Date ? new Timestamp(((Date) v).getTime()) : v);
            }
            List<Long> ids = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                // Ids are collected in result-set order, so the ORDER BY alone decides the list
                // order.
                while (rs.next())
                    ids.add(rs.getLong(1));
            }
            return ids;
        }
    }

    /**
     * Keeps the order filterBatches returns, which for these inputs is the order of ROWS.
     */
    static List<Long> memory(BatchInfoFilter filter) {
        List<Long> ids = new ArrayList<>();
        for (BatchInfo b : filter.filterBatches(ROWS, false))
            ids.add(b.batchId);
        return ids;
    }

    static BatchInfoCondition c(BatchInfoFilterableField f, Condition.ICondition cond) {
        return new BatchInfoCondition(f, cond);
    }

    @Test
    void sqlAndMemoryAgreeForEachConditionKind() throws Exception {
        // Boundaries 20 and 2 days back, so no row (ages 0, 1, 8, 40, 400, -1) sits exactly on
        // one; DateBetween(d20, d2) therefore turns only on row 3 at 8 days.
        Date d20 = new Date(NOW.getTime() - 20 * DAY);
        Date d2 = new Date(NOW.getTime() - 2 * DAY);
        BatchInfoCondition[] conds = {
                c(BatchInfoFilterableField.BATCH_STATUS, new Condition.InSet(new Object[] { "open", "REVIEW" })),
                c(BatchInfoFilterableField.BATCH_STATUS, new Condition.NotInSet(new Object[] { "OPEN" })),
                c(BatchInfoFilterableField.BATCH_NAME, new Condition.BeginsWith("ALPHA")),
                c(BatchInfoFilterableField.BATCH_NAME, new Condition.EndsWith("-04")),
                c(BatchInfoFilterableField.BATCH_NAME, new Condition.Contains("ta-0")),
                c(BatchInfoFilterableField.BATCH_NAME, new Condition.NotContains("A-0")),
                c(BatchInfoFilterableField.PRIORITY, new Condition.Equals(5)),
                c(BatchInfoFilterableField.PRIORITY, new Condition.GreaterThan(3)),
                c(BatchInfoFilterableField.PRIORITY, new Condition.LessThanOrEquals(3)),
                c(BatchInfoFilterableField.PRIORITY, new Condition.Between(2, 5)),
                c(BatchInfoFilterableField.PRIORITY, new Condition.NotBetween(2, 5)),
                c(BatchInfoFilterableField.CREATION_DATE, new Condition.Before(d20)),
                c(BatchInfoFilterableField.CREATION_DATE, new Condition.After(d2)),
                c(BatchInfoFilterableField.CREATION_DATE, new Condition.DateBetween(d20, d2)),
                c(BatchInfoFilterableField.STEP_STATE, new Condition.Empty(String.class)),
                c(BatchInfoFilterableField.STEP_STATE, new Condition.NotEmpty(String.class)),
                c(BatchInfoFilterableField.CREATION_DATE, new Condition.DateIsToday()),
                c(BatchInfoFilterableField.CREATION_DATE, new Condition.DateIsYesterday()),
                c(BatchInfoFilterableField.CREATION_DATE, new Condition.DateIsTomorrow()),
                c(BatchInfoFilterableField.CREATION_DATE, new Condition.DateIsLastWeek()),
                c(BatchInfoFilterableField.CREATION_DATE, new Condition.DateIsCurrentMonth()),
                c(BatchInfoFilterableField.CREATION_DATE, new Condition.DateIsLastYear()),
        };
        // Each condition is run alone with a descending priority sort; the SQL result is compared
        // with the in-memory result sorted the same way by hand.
        for (BatchInfoCondition cond : conds) {
            BatchInfoFilter filter = new BatchInfoFilter(cond);
            filter.addSortField(BatchInfoSortableField.PRIORITY_DESC);
            List<Long> inSql = sql(filter, null);
            List<Long> inMemory = memory(filter);
            // Looks each row up by id-1 and compares b before a, giving descending priority;
            // because the priorities 5, 2, 9, 3, 7, 1 are distinct, the order is fully fixed.
            inMemory.sort((a, b) -> Integer.compare(ROWS.get((int) (b - 1)).priority, ROWS.get((int) (a - 1)).priority));
            // The condition's class name labels the assertion, so a failure names the condition
            // kind that disagreed.
            assertEquals(inMemory, inSql, cond.getCondition().getClass().getSimpleName());
        }
    }

    @Test
    void logicalOperatorsAndParameters() throws Exception {
        // Against lower(status) this matches rows 1, 3 and 5 ("Open", "OPEN", "Open").
        BatchInfoCondition open = c(BatchInfoFilterableField.BATCH_STATUS, new Condition.Equals("open"));
        BatchInfoCondition high = c(BatchInfoFilterableField.PRIORITY, new Condition.GreaterThan(":MinPriority"));
        // :MinPriority evaluates to 6, so "high" is priority > 6, i.e. rows 3 (9) and 5 (7); AND
        // with open gives {3, 5} and OR gives {1, 3, 5}; the results are compared as sets because
        // no sort field is set.
        Condition.IParameterEvaluator eval = name -> name.equals(":MinPriority") ? 6 : IBatchFilter.SKIP_FILTER_CONDITION;

        assertEquals(Set.of(3L, 5L), Set.copyOf(sql(new BatchInfoFilter(LogicalOperator.AND, open, high), eval)));
        assertEquals(Set.of(1L, 3L, 5L), Set.copyOf(sql(new BatchInfoFilter(LogicalOperator.OR, open, high), eval)));
        // NOT (priority < 3) drops row 2 (priority 2) and row 6 (priority 1), leaving 1, 3, 4, 5
        // in ROWS order.
        BatchInfoFilter not = new BatchInfoFilter(LogicalOperator.NOT, c(BatchInfoFilterableField.PRIORITY, new Condition.LessThan(3)));
        assertEquals(List.of(1L, 3L, 4L, 5L), memory(not));
        assertEquals(Set.copyOf(memory(not)), Set.copyOf(sql(not, null)));

        // a :Param name reaches the evaluator as written; a skipped condition drops out (1=1)
        Condition.IParameterEvaluator prefix = name -> name.equals(":NamePrefix") ? "BETA" : null;
        // The prefix "BETA" is compared against lower(batch_name) and matches only Beta-03.
        assertEquals(List.of(3L), sql(new BatchInfoFilter(c(BatchInfoFilterableField.BATCH_NAME, new Condition.BeginsWith(":NamePrefix"))), prefix));
        // :Other evaluates to SKIP_FILTER_CONDITION, so the condition becomes 1=1 and all six rows
        // come back; the next line shows that NOT does not turn a skipped condition into an empty
        // result.
        assertEquals(6, sql(new BatchInfoFilter(c(BatchInfoFilterableField.PRIORITY, new Condition.Equals(":Other"))), eval).size());
        assertEquals(6, sql(new BatchInfoFilter(LogicalOperator.NOT, c(BatchInfoFilterableField.PRIORITY, new Condition.Equals(":Other"))), eval).size());

        // Rows 1, 5 and 3 have priorities 5, 7 and 9; ASC is added first and wins, so the second,
        // opposite sort on the same field does not reverse the order.
        BatchInfoFilter ordered = new BatchInfoFilter(c(BatchInfoFilterableField.BATCH_STATUS, new Condition.InSet(new Object[] { "open" })));
        ordered.addSortField(BatchInfoSortableField.PRIORITY_ASC);
        ordered.addSortField(BatchInfoSortableField.PRIORITY_DESC);
        assertEquals(List.of(1L, 5L, 3L), sql(ordered, null));
    }

    /**
     * Calls isTrue directly with dates offset from NOW: one day back is yesterday, seven days back
     * is last week, NOW itself is neither, and a null date yields false rather than an exception.
     */
    @Test
    void relativeDateRules() {
        Condition.DateIsLastWeek lastWeek = new Condition.DateIsLastWeek();
        Condition.DateIsYesterday yesterday = new Condition.DateIsYesterday();
        assertTrue(yesterday.isTrue(new Date(NOW.getTime() - DAY)));
        assertFalse(yesterday.isTrue(NOW));
        assertFalse(lastWeek.isTrue(NOW));
        assertTrue(lastWeek.isTrue(new Date(NOW.getTime() - 7 * DAY)));
        assertFalse(new Condition.DateIsNextYear().isTrue(NOW));
        assertTrue(new Condition.DateIsCurrentQuarter().isTrue(NOW));
        assertFalse(new Condition.DateIsLastQuarter().isTrue(null));
    }
}
