/*
 * Base for one statistics send: execute performs it and returns success, and getUrl gives its
 * target.
 */
package ad.config;

public abstract class StatisticsTask {

    public abstract boolean execute();

    public abstract String getUrl();
}
