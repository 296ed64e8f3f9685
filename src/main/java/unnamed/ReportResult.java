package unnamed;

/**
 * The result type of NetworkClient.request, which nothing in this source calls.
 */
public class ReportResult {
}
