package com.brinovik.ftpos.tef.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.MaskFormatter;

/**
 * Formats with the JVM default locale. numero and moeda are shared and reconfigured on every call,
 * so one instance must not be used by several threads at once.
 */
public class FormatUtil {

  private final NumberFormat numero = NumberFormat.getNumberInstance();
  private final NumberFormat moeda = NumberFormat.getCurrencyInstance();

  /**
  * Formata uma strnig de acordo com uma mask especifica, n sendo necessario informar os pontos da mascara.
  * @param  value  Valor a ser formatado.
  * @param  mask   MÓscara para que value seja formatada.
  * @return Valor formatado.
  */
	public String maskString(String value, String mask) throws ParseException {
		try {
			MaskFormatter mf = new MaskFormatter(mask);
			// The value holds only the characters the placeholders take; the mask inserts the
			// literals. '#' accepts only digits, so any other character raises ParseException,
			// which is printed and rethrown.
			mf.setValueContainsLiteralCharacters(false);
			return mf.valueToString(value);
		} catch (ParseException e) {
			System.out.println(e);
			throw e;
		}
	}

  /**
  * Retorna o simbolo do cifrao da localidade informado no locale deste objeto.
  * @return Cifrao de acordo com o locale.
  */
  public String getMoneySymbol() {
    String ret = moeda.format(0).toString();
    // Takes the text before the first space of the formatted zero, e.g. "R$ 0,00" gives "R$". If
    // the currency format has no space, the format's currency symbol is returned instead.
    int sp = ret.indexOf(' ');
    if (sp < 0) {
      return ((DecimalFormat) moeda).getDecimalFormatSymbols().getCurrencySymbol();
    }
    return ret.substring(0, sp);
  }

  /**
  * Converte um Double para String, formatando o n£mero com o punto decimal.
  * @param  value  Texto a ser formatado.
  * @return      Valor formatado com o ponto decimal.
  */
  public String toDouble(double value) {
    return toDouble(value, 2);
  }

  /**
  * Converte um Double para String, formatando o valor informado com a quantidade de casas decimais,
  * baseando da no locale atual.
  * @param  value    Double a ser formatado
  * @param  decimals Quantidade de casas decimais
  * @return Formatação do Double (Value) com a quantidade de casas informadas.
  */
  public String toDouble(double value, int decimals) {
    // Minimum and maximum are set equal, so 2 decimals always prints two places. Both are set on
    // every call because the shared formatter keeps whatever the last call left.
    numero.setMaximumFractionDigits(decimals);
    numero.setMinimumFractionDigits(decimals);
    return numero.format(MathUtil.truncNum(value, decimals));
  }

  /**
  * Converte um inteiro para String, formatando com ponto de milhar.
  * @param  value  Inteiro a ser formatado
  * @return        Text formatado
  */
  public String toInteger(int value) {
    // Groups every three digits with the locale's separator: 1234567 becomes 1.234.567 under
    // pt-BR.
    DecimalFormat fm = new DecimalFormat("###,###,###,##0");
    return fm.format(value);
  }

  /**
  * Converte um Double, para formato monetŚrio considerando o cifrÆo e 2 casas decimais.
  * Formate para moeda Ö necess§rio informar o valor em 2 casas antes da formataÓÐo.
  * @param  value  Double a ser formatado
  * @return        Texto com Double formatado
  */
  public String toMoney(double value) {
    return toMoney(value, 2);
  }

  /**
  * Converte um Double, para formato monetŚrio considerando o cifrÆo e as casas decimais informadas.
  * Formate para moeda Ö necess§rio informar o valor em 2 casas antes da formataÓÐo.
  * @param  value    Double a ser formatado
  * @param  decimals Quantidade de casas decimais
  * @return          Texto com Double formatado
  */
  public String toMoney(double value, int decimals) {
    moeda.setMaximumFractionDigits(decimals);
    moeda.setMinimumFractionDigits(decimals);
    return moeda.format(MathUtil.truncNum(value, decimals));
  }

  /**
  * Formata uma String para o código de endereççamento posltal (CEP) brasileiro.
  * @param value Valor a ser convertido. (00002500)
  * @return CEP formatado. (00.002-500)
  */
	public String toCep(String value) {
		try {
			// If the mask rejects the value, it is returned unformatted.
			return this.maskString(value, "##.###-###");
		} catch (ParseException e) {
			System.out.println(e);
			return value;
		}
	}

  /**
  * Formata um String de CNPJ, adicionando pontos e traÓo de maneira automatica.
  * Ex: 12345678000195 = 12.345.678/0001-95
  * @param  value  Texto a ser formatado.
  * @return Texto formatado (00.000.000/0000-00)
  */
	public String toCnpj(String value) {
		try {
			// Same fallback: the raw value comes back when the mask rejects it.
			return this.maskString(value, "##.###.###/####-##");
		} catch (ParseException e) {
			System.out.println(e);
			return value;
		}
	}

  /**
  * Formata um String de CPF, adicionando pontos e traÓo de maneira automatica.
  * Ex: 12345678900 = 123.456.789-00
  * @param  value  Texto a ser formatado.
  * @return Texto formatado (000.000.000-00)
  */
	public String toCpf(String value) {
		try {
			return this.maskString(value, "###.###.###-##");
		} catch (ParseException e) {
			System.out.println(e);
			return value;
		}
	}

  /**
  * Preenche um valor inteiro com zeros a esquerda ate atingir o tamanho desejado.
  * @param  value  Numero a ser formatado
  * @param  length Numero de caracteres que o text dever ter
  * @return Text formatado com zeros a esquerda.
  */
  public String toIntegerZero(int value, int length) {
    // A pattern of length zeros pads on the left but never cuts: 42 with 5 gives 00042, and 123456
    // with 5 gives 123456.
    DecimalFormat   df = new DecimalFormat(StrUtil.repeat("0", length));
    return df.format(value);
  }

  public String toLongZero(long value, int length) {
	    DecimalFormat   df = new DecimalFormat(StrUtil.repeat("0", length));
	    return df.format(value);
  }

  /**
  * Formata um double em uma String, com precisÆo de 2 casas decimais e completando  com espaÓo em branco
  * a esquerda do valor at© atingir o tamanho desejado.
  * @param  value  Numero a ser formatado
  * @param  length Numero de caracteres da String formatada
  * @return Texto formatado com espaÓo em branco a esquerda
  */
  public String toDoubleSpace(double value, int length) {
    return toDoubleSpace(value, 2, length);
  }

  /**
  * Formata um double em uma String, com uma casa decimal e completando com ZERO
  * a esquerda do valor at© atingir o tamanho desejado.
  * @param  value  Numero a ser formatado
  * @param  length Numero de caracteres da String formatada
  * @return Texto formatado com zeros a esquerda
  */
  public String toDoubleCod(double value, int length) {
    // Uses length - 2 integer zeros plus one decimal, so the result has length characters when the
    // value fits. For example, 12.34 with 6 gives 0012.3, with the locale's decimal separator.
    DecimalFormat   df = new DecimalFormat(StrUtil.repeat("0", length - 2) + ".0");
    return df.format(value);
  }

  /**
  * Formata um double em uma String e completando  com espaÓo em branco
  * a esquerda do valor at© atingir o tamanho desejado.
  * @param  value    Numero a ser formatado
  * @param  decimals Quantidade de casas decimais
  * @param  length   Numero de caracteres da String formatada
  * @return Texto formatado com espa§os em branco a esquerda
  */
  public String toDoubleSpace(double value, int decimals, int length) {
    return StrUtil.alignRight(toDouble(value, decimals), length);
  }

  /**
  * Formata o valor para a moeda local com 2 casas decimais e completando  com espaÓo em branco
  * a esquerda do valor at© atingir o tamanho desejado.
  * @param  value  Numero a ser formatado
  * @param  length Numero de caracteres da String formatada
  * @return Texto formatado com espa§os em branco a esquerda
  */
  public String toMoneySpace(double value, int length) {
    return toMoneySpace(value, 2, length);
  }

  /**
  * Formata o valor para a moeda local com uma quantidade variada de casas decimais e completando com espaÓo em branco
  * a esquerda do valor at© atingir o tamanho desejado.
  * @param  value    Numero a ser formatado
  * @param  decimals Numero de casas decimais
  * @param  length   Numero de caracteres da String formatada
  * @return          Texto formatado com espa§os em branco a esquerda
  */
  public String toMoneySpace(double value, int decimals, int length) {
    return StrUtil.alignRight(toMoney(value, decimals), length);
  }

  /**
  * Formata um double sem casas decimais fixas, ampliando o numero de casas decimais para os valores que
  * as tiverem, ate o maximo informado
  * Ex.: 100,10 - 100,1
  *      100,11 - 100,11
  *      100,00 - 100
  *      100,30 - 100,3
  * @param  value       Numero a ser formatado
  * @param  maxDecimals Numero mµximo de casas decimais
  * @return             Texto formatado
  */
  public String toDoubleDecVar(double value, int maxDecimals) {
    numero.setMinimumFractionDigits(0);
    numero.setMaximumFractionDigits(maxDecimals);
    return numero.format(MathUtil.truncNum(value, maxDecimals));
  }

  /**
  * Preenche um valor com espaÓo em branco a esquerda ate atingir o tamanho desejado.
  * Formata um double sem casas decimais fixas, ampliando o numero de casas decimais para os valores que as tiverem
  * Ex.: 100,10 - 100,1
  *      100,11 - 100,11
  *      100,00 - 100
  *      100,30 - 100,3
  * @param  value       Numero a ser formatado
  * @param  maxDecimals Numero mµximo de casas decimais
  * @param  length      Numero de caracteres que o text dever ter
  * @return Text formatado com espa§os a esquerda.
  */
  public String toDoubleDecVarSpace(double value, int maxDecimals, int length) {
    return StrUtil.alignRight(toDoubleDecVar(value, maxDecimals), length);
  }

}
