// Stand-in for the heartbeat copy's registrar type (firebase-common's HeartBeatController
// interface, whose methods the copy does not implement); only its type is used.
package app.heartbeat;

public interface HeartBeatRegistrar {
}
