/*
 * A daemon thread, so a running parse never keeps the program alive.
 */
package apps.browser;

/**
 * Runs the parser's loop.
 */
class ParserThread extends Thread {
	Parser mParser;

	ParserThread(Parser parser) {
		mParser = parser;
		setDaemon(true);
	}

	public void run() {
		mParser.ParseLoop();
	}
}
