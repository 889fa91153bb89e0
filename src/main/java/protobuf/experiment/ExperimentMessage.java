package protobuf.experiment;

import c.a.e.b1;
import c.a.e.t0;
import c.a.e.z;

public final class ExperimentMessage extends z<ExperimentMessage,
    ExperimentMessage.Builder> implements t0 {

  private static final ExperimentMessage defaultInstance;

  static {
    defaultInstance = new ExperimentMessage();
    z.G(ExperimentMessage.class, defaultInstance);
  }

  private ExperimentMessage() {

  }

  @Override
  protected final Object t(z.f method, Object arg0, Object arg1) {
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
        return z.B(defaultInstance, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return defaultInstance;
      }
      case GET_PARSER: {
        b1<ExperimentMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ExperimentMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new z.b_2<ExperimentMessage>(defaultInstance);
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

  public static final class Builder extends z.a_2<ExperimentMessage,
      Builder> implements
      t0 {
    private Builder() {
      super(defaultInstance);
    }


  }

  private static volatile b1<ExperimentMessage> PARSER;
}
