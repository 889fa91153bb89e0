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

  private ExperimentMessage() {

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
        String info = "";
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
