/*
 * Declares one no-argument callback, onAction, for implementers to supply.
 */
package zentavan.controlcenterios.screenrecorderios;

public interface ConfirmListener {

  public void onAction();
}
