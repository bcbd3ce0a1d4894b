/*
 * Reports which heartbeat kind is due for a tag, with each result carrying a fixed integer code.
 */
package app.heartbeat;

public interface HeartBeatInfo {

  enum HeartBeatResult {
    NONE(0),

    SDK(1),

    GLOBAL(2),

    COMBINED(3);

    private final int code;

    HeartBeatResult(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
  }

  HeartBeatResult getHeartBeatResult(String heartBeatCode);
}
