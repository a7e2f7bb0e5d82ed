package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.summary;

import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.SiempreResponseDTO;

/**
 * Reply of the account summary call.
 */
public class SummaryResponseDTO extends SiempreResponseDTO<SummaryDataDTO> {
}
