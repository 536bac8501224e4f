// Stand-in for the engine's cluster messaging API: the answer to a synchronous message.
package com.sap.engine.frame.cluster.message;

public class MessageAnswer {
}
