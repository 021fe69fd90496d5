/*
 * Extends the IS process step model with a TerminateStatus and a flag for escalating failure.
 */
package com.talrero.process.generator.model;

import com.talrero.process.model.TerminateStatus;

public interface ILogicTerminateStepModel extends ILogicISProcessStepModel {

  public TerminateStatus getTerminateStatus();

  public void setTerminateStatus(TerminateStatus terminateStatus);

  public boolean isEscalateFailure();

  public void setEscalateFailure(boolean escalateFailure);

}
