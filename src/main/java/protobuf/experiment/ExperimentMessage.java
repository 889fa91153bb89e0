package protobuf.experiment;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ExperimentMessage extends GeneratedMessageLite<ExperimentMessage,
    ExperimentMessage.Builder> implements MessageLiteOrBuilder {

  private static final ExperimentMessage defaultInstance;

  static {
    defaultInstance = new ExperimentMessage();
    GeneratedMessageLite.registerDefaultInstance(ExperimentMessage.class, defaultInstance);
  }

  private String experimentId_;

  private ExperimentMessage() {
    experimentId_ = "";
  }

  @Override
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ExperimentMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        Object[] objects = new Object[]{
            "experimentId_",
        };
        // proto3, one field: experimentId_ = 1, a UTF-8 checked string.
        String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
        return newMessageInfo(defaultInstance, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case GET_PARSER: {
        Parser<ExperimentMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ExperimentMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.DefaultInstanceBasedParser<ExperimentMessage>(defaultInstance);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }

  public static final class Builder extends GeneratedMessageLite.Builder<ExperimentMessage,
      Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(defaultInstance);
    }


  }

  private static volatile Parser<ExperimentMessage> PARSER;
}
