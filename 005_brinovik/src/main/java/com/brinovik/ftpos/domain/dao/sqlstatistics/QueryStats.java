package com.brinovik.ftpos.domain.dao.sqlstatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.stat.QueryStatistics;
import org.hibernate.stat.Statistics;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Logs Hibernate query statistics on demand. It stays off unless the JVM runs with
 * -DsqlStatistics=true, in which case init turns statistics on in the session factory.
 */
public class QueryStats {

	protected transient Logger logger = Logger.getLogger(getClass());

	private static QueryStats INSTANCE;

	private boolean activated;

	@Autowired
	protected SessionFactory sessionFactory;

	public QueryStats() {
		super();
	}

	/**
	 * Must run before the static reset and log methods, which reach this object only through
	 * INSTANCE.
	 */
	public void init() {
		INSTANCE = this;
		if (isServiceActivated()) {
			activateStatistics();
		}
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; a missing or blank property
	 * leaves activated false.
	 */
	private boolean isServiceActivated() {
		try {
			String prop = System.getProperty("sqlStatistics");
			if (StringUtils.isNotBlank(prop)) {
				activated = Boolean.valueOf(prop);
			}
		} catch (Exception e) {
		} finally {
			logger.info("Estadísticas de consultas SQL " + (activated ? "activadas" : "desactivadas"));
			if (!activated) {
				logger.debug("Se puede activar con -DsqlStatistics=true");
			}
		}

		return activated;
	}

	/**
	 * Logs what has been gathered so far, then clears it.
	 */
	public static void reset(String title) {
		INSTANCE.resetStatistics(title);
	}

	public static void log(String title) {
		INSTANCE.logStatistics(title);
	}

	private void activateStatistics() {
		sessionFactory.getStatistics().setStatisticsEnabled(true);
	}

	private String getTitle(String title) {
		if (StringUtils.isBlank(title)) {
			return "";
		}
		return title + " - ";
	}

	private void resetStatistics(String title) {
		resetStatistics(title, true);
	}

	/**
	 * While activated is false, both reset and log do nothing.
	 */
	private void resetStatistics(String title, boolean logPrevious) {
		if (!activated) {
			return;
		}
		// logStatistics calls back here with logPrevious false; passing true on that path would
		// make the two methods call each other without end.
		if (logPrevious) {
			logStatistics("Before reset " + getTitle(title));
		}
		Statistics stats = sessionFactory.getStatistics();
		stats.clear();
		logger.info("=== " + getTitle(title) + "Reset statistics ===");
	}

	/**
	 * Clears the counters at the end, so each call covers only the queries run since the previous
	 * log or reset.
	 */
	private void logStatistics(String title) {
		if (!activated) {
			return;
		}
		Statistics stats = sessionFactory.getStatistics();

		// Get SQL queries
		String[] queries = stats.getQueries();

		Map<String, Long> queryCount = new HashMap<>();
		Map<String, Long> queryExecMaxTime = new HashMap<>();
		Map<String, Long> queryExecAvgTime = new HashMap<>();

		// Collect execution counts and times for each query
		for (String query : queries) {
			QueryStatistics queryStats = stats.getQueryStatistics(query);

			queryCount.put(query, queryStats.getExecutionCount());
			queryExecMaxTime.put(query, queryStats.getExecutionMaxTime());
			queryExecAvgTime.put(query, queryStats.getExecutionAvgTime());
		}

		// Convert the map to a list for sorting
		List<Map.Entry<String, Long>> sortedByCountAndTime = new ArrayList<>(queryCount.entrySet());

		// Sort by #executions desc (secondarily by total time desc)
		sortByExecutionsAndTotalTime(sortedByCountAndTime, queryExecAvgTime);

		logger.info("=== " + getTitle(title) + "Most executed ===");

		// Print sorted queries, ordered by most executions to total time
		for (Map.Entry<String, Long> entry : sortedByCountAndTime) {
			String sql = entry.getKey();
			Long count = entry.getValue();
			// Derived from the whole-millisecond average, so it is approximate; e.g. an average of
			// 12 ms over 5 runs prints 60 ms.
			Long totalTime = queryExecAvgTime.get(sql) * count;
			logger.info("#EXECUTIONS: " + count + " (" + totalTime + " ms). Query: " + sqlShortener(sql));
		}

		// Convert the map to a list for sorting by maximum execution time (descending)
		List<Map.Entry<String, Long>> sortedByTime = new ArrayList<>(queryExecMaxTime.entrySet());

		// Sort by execution time desc
		sortedByTime.sort((entry1, entry2) -> entry2.getValue().compareTo(entry1.getValue()));

		logger.info("=== " + getTitle(title) + "Slowest ===");

		// Print sorted queries, ordered by slowest execution
		for (Map.Entry<String, Long> entry : sortedByTime) {
			String sql = entry.getKey();
			Long maxTime = entry.getValue();
			Long count = queryCount.get(sql);
			logger.info("MAX TIME: " + maxTime + "ms (count: " + count + "). Query: " + sqlShortener(sql));
		}

		// Reset statistics
		resetStatistics(null, false);
	}

	private void sortByExecutionsAndTotalTime(List<Map.Entry<String, Long>> queries, Map<String, Long> queryExecAvgTime) {
		queries.sort((entry1, entry2) -> {
			// Primary sort by execution count (descending)
			int compareCount = entry2.getValue().compareTo(entry1.getValue());
			// When counts are equal, the query with the higher total time (average times count)
			// comes first.
			if (compareCount != 0) {
				return compareCount;
			}

			// Secondary sort by total time (descending)
			String sql1 = entry1.getKey();
			String sql2 = entry2.getKey();
			Long totalTime1 = queryExecAvgTime.get(sql1) * entry1.getValue();
			Long totalTime2 = queryExecAvgTime.get(sql2) * entry2.getValue();
			return totalTime2.compareTo(totalTime1);
		});
	}

	private String sqlShortener(String sql) {
		// Step 1: Condense multiple spaces into a single space
		sql = sql.replaceAll("\\s+", " ");
		// Runs after whitespace is collapsed, since its pattern needs exactly one space between
		// "in" and "(".
		sql = shortenParams(sql);
		// Step 2: Shorten the column section of the SELECT part
		Pattern pattern = Pattern.compile("(?i)select (.+?) from");
		Matcher matcher = pattern.matcher(sql);

		if (matcher.find()) {
			// Replace the columns between 'select' and 'from' with the number of columns
			String columnsPart = matcher.group(1);
			// Counts comma-separated pieces, e.g. "select a, b, c from t" becomes "select {3
			// columns} from t".
			String[] columns = columnsPart.split(",");
			int columnCount = columns.length;

			// Create the new SQL query with shortened column names
			String shortenedQuery = sql.replaceFirst("(?i)select (.+?) from", "select {" + columnCount + " columns} from");

			return shortenedQuery;
		}

		return sql;
	}

	private String shortenParams(String sql) {
		// Matches only a lowercase "in" list made of placeholders, e.g. "in (?, ?, ?)" becomes "in
		// ({3 params})".
		String regex = "in \\(([\\?,\\s]+)\\)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(sql);
		StringBuffer result = new StringBuffer();

		while (matcher.find()) {
			// Count the number of '?' characters in the matched group by counting each '?' character
			long count = matcher.group(1).chars().filter(ch -> ch == '?').count();

			// Replace the original match with the new format
			matcher.appendReplacement(result, "in ({" + count + " params})");
		}
		matcher.appendTail(result);

		return result.toString();
	}
}
