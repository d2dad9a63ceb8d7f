package pt.tvplayer.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Forward30
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Replay30
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each val holds one lambda instance built once when the file loads and shared by every caller.
 * These lambdas capture no local state, so Compose sees the same reference on each recomposition
 * and can skip re-running the slot. This empty one fills a required slot with nothing.
 */
internal val `lambda$-297037142`: @Composable () -> Unit = {}

/**
 * Same content as `lambda$-638875716`, but the two are separate instances. Editing one leaves the
 * other unchanged.
 */
internal val `lambda$-797586378`: @Composable RowScope.() -> Unit = {
        Text(text = "CANCELAR")
    }

/**
 * Same content as `lambda$-1847405396`. Keep both in step if the restricted-area title should stay
 * the same everywhere.
 */
internal val `lambda$-2006116058`: @Composable () -> Unit = {
        Text(text = "🔒 ÁREA RESTRITA", color = NetsatOrange, fontWeight = FontWeight.Bold)
    }

/**
 * Same text as `lambda$1081932219`, held as a separate instance.
 */
internal val `lambda$-1282420810`: @Composable () -> Unit = {
            Text("PIN parental")
        }

/**
 * Empty slot content that renders nothing.
 */
internal val `lambda$-138326480`: @Composable () -> Unit = {}

internal val `lambda$-638875716`: @Composable RowScope.() -> Unit = {
        Text(text = "CANCELAR")
    }

internal val `lambda$-1847405396`: @Composable () -> Unit = {
        Text(text = "🔒 ÁREA RESTRITA", color = NetsatOrange, fontWeight = FontWeight.Bold)
    }

internal val `lambda$1081932219`: @Composable () -> Unit = {
            Text("PIN parental")
        }

/**
 * Black text on this button keeps the label readable against whatever container color the caller
 * sets.
 */
internal val `lambda$571391957`: @Composable RowScope.() -> Unit = {
        Text(text = "CONTINUAR", color = Color.Black, fontWeight = FontWeight.Bold)
    }

internal val `lambda$1774949865`: @Composable () -> Unit = {
        Text(text = "SERVIDOR TEMPORARIAMENTE INDISPONÍVEL", color = NetsatOrange, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }

internal val `lambda$-1153670788`: @Composable RowScope.() -> Unit = {
        Text(text = "ESCOLHER CONTA")
    }

internal val `lambda$1808987303`: @Composable () -> Unit = {
        Text(text = "ATIVAÇÃO ONBEST", color = NetsatOrange, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }

/**
 * RowScope content lays the icon, spacer and text out left to right. The 8.dp spacer is the only
 * gap between icon and label. The icon has no contentDescription, so screen readers skip it and
 * read the Text label instead.
 */
internal val `lambda$1071268474`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Person, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("ENTRAR COM USER E PASS")
    }

internal val `lambda$756316323`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Key, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("ATIVAR COM CÓDIGO")
    }

internal val `lambda$880598907`: @Composable () -> Unit = {
            Text("Contrassenha de ativação")
        }

/**
 * The placeholder has eight characters, matching the 8-digit activation code named in
 * `lambda$159540246`.
 */
internal val `lambda$-1158864580`: @Composable () -> Unit = {
            Text("XXXXXXXX")
        }

internal val `lambda$938040238`: @Composable () -> Unit = {
            Text("USER")
        }

internal val `lambda$988725231`: @Composable () -> Unit = {
            Text("Inserir user")
        }

internal val `lambda$-1953422633`: @Composable () -> Unit = {
            Text("PASSWORD")
        }

internal val `lambda$-489784616`: @Composable () -> Unit = {
            Text("Inserir password")
        }

internal val `lambda$-616096324`: @Composable RowScope.() -> Unit = {
            Text("NÃO DESLIGAR")
        }

/**
 * Centered because this title sits above a countdown and may wrap onto more than one line.
 */
internal val `lambda$1990720552`: @Composable () -> Unit = {
            Text(text = "ESTE APLICATIVO VAI DESLIGAR DENTRO DE:", color = NetsatOrange, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }

internal val `lambda$-252629826`: @Composable RowScope.() -> Unit = {
            Text("TOMEI CONHECIMENTO")
        }

/**
 * Uses a 7.dp gap, unlike the 8.dp gap in `lambda$1071268474`. Spacing is set per lambda, not
 * shared.
 */
internal val `lambda$-1894931477`: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.PersonAdd, contentDescription = null, tint = NetsatOrange)
            Spacer(Modifier.width(7.dp))
            Text("ADICIONAR NOVA CONTA", color = NetsatOrange, fontWeight = FontWeight.Bold)
        }

/**
 * Differs from `lambda$-1894931477` in tint, label and text color. Black is used here for a filled
 * button background.
 */
internal val `lambda$-169655758`: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.PersonAdd, contentDescription = null, tint = Color.Black)
            Spacer(Modifier.width(7.dp))
            Text("ADICIONAR CONTA", color = Color.Black, fontWeight = FontWeight.Bold)
        }

/**
 * 0xFF in the top byte makes the hint color fully opaque.
 */
internal val `lambda$-862033075`: @Composable () -> Unit = {
                    Text("Palavra-passe", color = Color(0xFF8F969E))
                }

internal val `lambda$-1406237352`: @Composable RowScope.() -> Unit = {
                    Text("CANCELAR", color = NetsatOrange, fontWeight = FontWeight.Bold)
                }

internal val `lambda$-1798080907`: @Composable () -> Unit = {
            Text("SAIR DA ONBEST TV?", color = NetsatOrange, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }

internal val `lambda$1212975222`: @Composable () -> Unit = {
            Text("Deseja fechar completamente a aplicação?", color = Color.White, fontSize = 17.sp)
        }

/**
 * These icon-only buttons carry a contentDescription because no Text sits beside the icon to
 * describe the action.
 */
internal val `lambda$2098665291`: @Composable RowScope.() -> Unit = {
                    Icon(
                        imageVector = Icons.Default.Replay30,
                        contentDescription = "Recuar 30 segundos"
                    )
                }

internal val `lambda$192670419`: @Composable RowScope.() -> Unit = {
                    Icon(
                        imageVector = Icons.Default.Forward30,
                        contentDescription = "Avançar 30 segundos"
                    )
                }

/**
 * Empty slot content that renders nothing.
 */
internal val `lambda$183459816`: @Composable () -> Unit = {}

internal val `lambda$631926252`: @Composable () -> Unit = { Text("FORMATO DA IMAGEM", color = NetsatOrange, fontWeight = FontWeight.Bold) }

internal val `lambda$-1201435434`: @Composable () -> Unit = {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = "Atualizar EPG",
                    tint = NetsatOrange,
                )
            }

internal val `lambda$-1943213006`: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = Color(0xFFB9BDC5))
        }

internal val `lambda$959420441`: @Composable () -> Unit = {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar",
                    tint = Color(0xFFB9BDC5), modifier = Modifier.size(28.dp))
            }

internal val `lambda$1604981226`: @Composable RowScope.() -> Unit = {
                    Text("TENTAR NOVAMENTE")
                }

internal val `lambda$-628719025`: @Composable () -> Unit = {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", tint = Color.White)
            }

internal val `lambda$-907295266`: @Composable RowScope.() -> Unit = {
                    Text(text = "VOLTAR A FILMES", color = Color.Black, fontWeight = FontWeight.Bold)
                }

internal val `lambda$277789002`: @Composable () -> Unit = {
                    Text(text = "FILME TERMINADO", color = NetsatOrange, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }

internal val `lambda$79487750`: @Composable RowScope.() -> Unit = {
                                Text("TENTAR NOVAMENTE")
                            }

/**
 * Differs from `lambda$-1568816189` only in spacer width (4.dp vs 5.dp) and the explicit 14.sp
 * font size.
 */
internal val `lambda$300121644`: @Composable RowScope.() -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
            Spacer(Modifier.width(4.dp))
            Text("SÉRIES", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }

internal val `lambda$-1568816189`: @Composable RowScope.() -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
            Spacer(Modifier.width(5.dp))
            Text("SÉRIES", color = Color.White, fontWeight = FontWeight.Bold)
        }

internal val `lambda$-351466609`: @Composable RowScope.() -> Unit = {
            Text("SIM", fontWeight = FontWeight.Bold)
        }

internal val `lambda$-355176777`: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", modifier = Modifier.size(28.dp), tint = Color(0xFFB9BDC5))
        }

internal val `lambda$-36140167`: @Composable RowScope.() -> Unit = {
                Text("IR PARA TV AO VIVO", color = NetsatOrange)
            }

internal val `lambda$-173129982`: @Composable RowScope.() -> Unit = {
                Text("★", color = NetsatOrange, fontSize = 22.sp)
            }

internal val `lambda$582310191`: @Composable RowScope.() -> Unit = {
            Text("VER")
        }

internal val `lambda$-758849732`: @Composable () -> Unit = {
            Text("Nome, categoria ou número do canal")
        }

internal val `lambda$886415417`: @Composable () -> Unit = {
                Text("Eliminar conta?", color = NetsatOrange, fontWeight = FontWeight.Bold)
            }

internal val `lambda$883540305`: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar", modifier = Modifier.size(30.dp), tint = Color.LightGray)
        }

/**
 * States 8 digits, which matches the eight-character placeholder in `lambda$-1158864580`.
 */
internal val `lambda$159540246`: @Composable () -> Unit = {
            Text("Código de ativação — 8 dígitos")
        }

internal val `lambda$-1764364063`: @Composable () -> Unit = {
            Text("Nome")
        }

internal val `lambda$-1032199656`: @Composable () -> Unit = {
            Text("URL M3U")
        }

internal val `lambda$1223304153`: @Composable () -> Unit = {
            Text("URL XMLTV / EPG")
        }

/**
 * The label marks the 4-digit PIN as optional. Any length check is made where the field is
 * handled, not here.
 */
internal val `lambda$-816159334`: @Composable () -> Unit = {
            Text("PIN de segurança (4 dígitos, opcional)")
        }

internal val `lambda$843438451`: @Composable RowScope.() -> Unit = {
            Text("VER")
        }

internal val `lambda$758306315`: @Composable RowScope.() -> Unit = {
            Text("CONTINUAR")
        }
