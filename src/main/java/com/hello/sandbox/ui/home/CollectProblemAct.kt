/*
 * Opens the problem-collection screen with a score, then submits the user's ticked problems and
 * written text through a view model. The screen closes once the view model reports success.
 */
package com.hello.sandbox.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.hello.miheapp.R
import com.hello.sandbox.common.ui.Toast
import com.hello.sandbox.ui.base.BaseAct
import top.drararen.blackboxa.databinding.ActivityCollectProblemBinding

private const val TAG = "CollectProblemAct"

private const val START_COLLECT_PROBLEM_ACT_PARMA_SCORE = "start_collect_problem_act_parma_score"

/**
 * Goto 信息采集页
 * @param score Int
 */
fun startCollectProblemAct(context: Context, score: Int) {
    val intent = Intent(context, CollectProblemAct::class.java)
    // The score travels as a string extra, and the activity reads it back with getStringExtra.
    intent.putExtra(START_COLLECT_PROBLEM_ACT_PARMA_SCORE, score.toString())
    context.startActivity(intent)
}

/**
 * 信息采集页: after a low score, the user ticks what went wrong and may describe it; the form is
 * sent with the score and the screen closes once the server accepts it.
 */
class CollectProblemAct : BaseAct() {

    private val binding by lazy { ActivityCollectProblemBinding.inflate(layoutInflater) }

    private val viewModel by lazy { createViewModel(CollectProblemViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // A missing extra becomes an empty score instead of failing.
        val score = intent.getStringExtra(START_COLLECT_PROBLEM_ACT_PARMA_SCORE) ?: ""
        // The observer is registered before any submit and hides the loading indicator on both
        // outcomes. On failure the screen stays open so the user can retry.
        viewModel.pushFeedBackProblemObserver.observe(this) { success ->
            hideLoading()
            if (success) {
                Toast.message(R.string.collect_problem_success)
                finish()
            } else {
                Toast.message(R.string.collect_problem_fail)
            }
        }
        binding.btnSubmit.setOnClickListener {
            // The texts of the ticked boxes form the problem list, in the fixed order of the four
            // checkboxes.
            val problems = listOf(binding.cbProblem1, binding.cbProblem2, binding.cbProblem3, binding.cbProblem4)
                .filter { it.isChecked }.map { it.text.toString() }
            val discuss = binding.etDiscuss.text.toString().trim()
            // A submit needs at least one ticked box or some text. Whitespace alone counts as
            // empty because of the trim above.
            if (problems.isEmpty() && discuss.isEmpty()) {
                Toast.message(R.string.collect_problem_empty)
                return@setOnClickListener
            }
            // Loading is shown only after validation passes, so the early return never leaves it
            // visible.
            showLoading()
            viewModel.pushFeedBackProblem(score, problems, discuss)
        }
    }
}
